/*
 * Supports UI test automation by turning widget paths into widgets and widgets back into paths.
 * findWidget walks a path from a container widget child by child, polling until each child is
 * shown and attached. It hands a path that starts with a String to fetchWidgetInstance, which
 * posts a lookup to the JS VM through KonyMain and blocks on a shared lock until the posted task
 * notifies it. parseSegmentPath and getFlatRowIndex turn a segment step such as "seg[1,2]" into
 * row data, and getWidgetPath builds a path by climbing parents to a LayoutContainer. The
 * remaining methods give screen metrics and automation flags and read text from a file or an HTTP
 * URL.
 */
package app.bridge;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.Box;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LayoutContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public class WidgetPathResolver {

	/**
	 * Shared monitor for fetchWidgetInstance and fetchFormId. The caller holds it while posting
	 * and then waits on it, so the posted task can only enter its own synchronized block after
	 * wait has released the lock, and its notify cannot come too early.
	 */
	private static final Object lock = new Object();
	/**
	 * Screen metrics are read once, when the class is first loaded; getDevicePlatform uses the
	 * height and the density.
	 */
	public static int screenHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
	public static int screenWidth = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels;
	public static float screenDensity = KonyMain.getAppContext().getResources().getDisplayMetrics().density;;

	/*
	 * Timeout in milliseconds for Jasmine API methods. The value has been
	 * default set to 500
	 */
	private static int timeoutMillis = 500;

	/**
	 * Uses the label string resource when labelRes is non-zero, otherwise the non-localized label
	 * from ApplicationInfo.
	 */
	public static String getAppLabel(Context ctx) {
		ApplicationInfo applicationInfo = ctx.getApplicationInfo();

		int stringRes = applicationInfo.labelRes;
		return stringRes == 0 ? applicationInfo.nonLocalizedLabel.toString()
				: ctx.getString(stringRes);
	}

	/**
	 * Only stores the value; findWidget reads timeoutMillis as its limit when waiting for a child.
	 */
	public static void setTimeout(int timeoutInMilliseconds) {
		timeoutMillis = timeoutInMilliseconds;
	}

	public static int getTimeout() {
		return timeoutMillis;
	}

	/**
	 * Expects a LuaTable and copies its list part element by element through toString, so any
	 * other argument fails the cast and a null element throws.
	 */
	public static String[] toStringArray(Object table) {

		Vector vect = ((LuaTable)table).list;
		String[] obtjs = new String[vect.size()];
		for (int i = 0; i < vect.size(); i++)
			obtjs[i] = vect.get(i).toString();

		return obtjs;
	}

	/**
	 * Accepts either a container widget followed by child keys, each resolved with getTable on the
	 * previous result, or a path whose first element is a String, resolved through the JS VM. Null
	 * or empty input ends in error 201, as a failed lookup does, and any other type of first
	 * element gives error 203.
	 */
	public static LuaWidget findWidget(Object[] objects) {
		LuaWidget reqWidget = null;
		if (objects != null && objects.length > 0) {
			if (objects[0] instanceof ContainerWidget) {
				reqWidget = (LuaWidget) objects[0];
				for (int i = 1; i < objects.length; i++) {
					reqWidget = (LuaWidget) reqWidget
							.getTable(objects[i]);

					// wait until the child widget is shown and attached
					long waitStart = System.currentTimeMillis();
					// Polls every 500 ms until the child's native view exists, is shown and is
					// attached, and throws error 201 once timeoutMillis has passed since the wait
					// began. With the default of 500, a child that is not ready at the first check
					// gets one more check after about 500 ms.
					while (true) {
						if (reqWidget.getWidget() != null
								&& reqWidget.getWidget().isShown()
								&& reqWidget.getWidget().isAttachedToWindow()) {
							break;
						}
						if (System.currentTimeMillis() - waitStart >= timeoutMillis) {
							throw new LuaError(
									201,
									"Jasmine Exception",
									"The widget could not be found at the widgetpath. If the widgetpath is right, try using waitFor API before performing widget actions.");
						}
						
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			 else if (objects[0] instanceof String) {
				reqWidget = (LuaWidget) fetchWidgetInstance(objects);
			} else {
				throw new LuaError(203,
						"Jasmine Exception", "Invalid type of argument");
			}
		}

		if (reqWidget == null) {
			throw new LuaError(
					201,
					"Jasmine Exception",
					"The widget could not be found at the widgetpath. If the widgetpath is right, try using waitFor API before performing widget actions.");
		}

		return reqWidget;
	}

	/**
	 * Copies the list into an array and resolves it with fetchWidgetInstance, so it returns null
	 * or throws in the same cases as that method.
	 */
	public static Object findWidgetFromList(ArrayList<Object> FindWidgetList) {

		Object[] objects = FindWidgetList.toArray(new Object[FindWidgetList.size()]);
		Object reqWidget = null;
		reqWidget = fetchWidgetInstance(objects);
		return reqWidget;
	}

	// Looks up the widget through the JS VM and blocks until the lookup is done.
	public static Object fetchWidgetInstance(final Object[] objects) {

		// One-element array, so the anonymous Runnable can pass its result back to this thread
		// through a final local.
		final Object[] widgetRef = new Object[1];

		try {
			synchronized (lock) {
					KonyMain.getInstance().post(new Runnable() {
						@Override
						public void run() {
							synchronized (lock) {
								
								// _getWidgetInstance is looked up by name in the JS VM; when it is
								// absent the task still notifies, and the caller returns null.
								Function func = ((KonyJavaScriptVM) KonyMain.getJsVM())
										.getFunction("_getWidgetInstance");
								if(func != null){
									try {
										Object[] widget = func.invoke(
												func.getJSCallback(), new Object[] { WidgetFactory.toWidgetPathTable(objects) }, 0L);
										if (widget != null && widget.length > 0) {
											widgetRef[0] = widget[0];
										}
									} catch (Exception e) {
										KonyApplication
												.getLogger()
												.log(2,
														"KonyAutomationUtil",
														Log.getStackTraceString(e));
										lock.notify();
									}
								}
								
								lock.notify();
							}
						}
					});

				// Releases the lock and waits until the posted task calls notify; an interrupt is
				// only printed, and widgetRef may still be empty afterwards.
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		
		// A LuaWidget result is returned as is, and a LuaTable result becomes a LuaError built
		// from its numeric errorCode and its errorMsg. Any other value, or no result, gives null.
		if(widgetRef[0] instanceof LuaWidget){
			return widgetRef[0];
		} else if (widgetRef[0] instanceof LuaTable) {
			// the JS side returns an error table when the widget is not found
			LuaTable errorObj = (LuaTable) widgetRef[0];
			throw new LuaError(((Double) errorObj.getTable("errorCode")).intValue(),
					"Jasmine Exception", errorObj.getTable("errorMsg").toString());
		}
		return null;
	}

	// Looks up the form id through the JS VM and blocks until the lookup is done.
	public static Object fetchFormId(final String formName) {

		// Uses the same post-and-wait handshake as fetchWidgetInstance, calling _getFormId with
		// the form name. The first returned value is passed back without a type check, or null
		// when the function is absent or returns nothing.
		final Object[] widgetRef = new Object[1];

		try {
			synchronized (lock) {
					KonyMain.getInstance().post(new Runnable() {
						@Override
						public void run() {
							synchronized (lock) {
								
								Function func = ((KonyJavaScriptVM) KonyMain.getJsVM())
										.getFunction("_getFormId");
								if(func != null){
									try {
										Object[] widget = func.invoke(
												func.getJSCallback(), new Object[] { formName }, 0L);
										if (widget != null && widget.length > 0) {
											widgetRef[0] = widget[0];
										}
									} catch (Exception e) {
										KonyApplication
												.getLogger()
												.log(2,
														"KonyAutomationUtil",
														Log.getStackTraceString(e));
										lock.notify();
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
		}
		
		return widgetRef[0];
	}
	
	/**
	 * Only a path of exactly two slash-separated parts names its app, and the first part is taken:
	 * "app/form" gives "app". Otherwise the current form's app name is used, or an empty string
	 * when there is no current form.
	 */
	public static String getAppNameFromPath(String widgetPath) {
		String appName = "";
		if (widgetPath.split("/").length == 2) {
			appName = widgetPath.split("/")[widgetPath.split("/").length - 2];
		} else {
			if(LayoutContainer.getCurrentForm() != null){
				appName = LayoutContainer.getCurrentForm().getAppName();
			}
			
		}
		return appName;
	}

	

	/**
	 * Returns the position of the first path step containing "[", the marker that parseSegmentPath
	 * splits on, or -1 when no step has it.
	 */
	public static int indexOfSegmentedWidget(String widgetPath[]) {
		for (int i = 0; i < widgetPath.length; i++) {
			if (widgetPath[i].contains("[")) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Splits a path around the segment step at index into three LuaTables: the steps up to and
	 * including the segment name, its row info as Doubles, and the steps after it. For
	 * ["frm","seg[1,2]","lbl"] with index 1 this gives ["frm","seg"], [1.0,2.0] and ["lbl"].
	 */
	public static Object[] parseSegmentPath(String widgetPath[], int index) {

		Object[] parsedInfo = new Object[3];
		LuaTable segmentPath = new LuaTable();
		LuaTable segmentRowInfo = new LuaTable();
		LuaTable widgetPathWithoutSegment = new LuaTable();

		int i = 0;
		for (i = 0; i < index; i++)
			segmentPath.add(widgetPath[i]);
		String[] segPathArray = widgetPath[i].split("\\[");
		String segmentName = segPathArray[0];
		segmentPath.add(segmentName);
		parsedInfo[0] = segmentPath;

		// "segment[section,row]" or "segment[row]"
		String[] sectionAndRowArr = segPathArray[1].split("\\]")[0].split("\\,");
		int m=sectionAndRowArr.length;
		// One value gives a row and two give a section and a row; any other count raises error
		// 207.
		if (m > 2||m<1) {
			throw new LuaError(
							207,
							"Jasmine Exception",
							"Invalid number of arguments passed for segment row index");
		}
		for (int j = 0; j < m; j++) {

			Double indexN = 0d;
			// Each value must parse as a number and be zero or more; otherwise error 207 is
			// raised.
			try {
				indexN = Double.parseDouble(sectionAndRowArr[j]);
			} catch (NumberFormatException nfe) {
				throw new LuaError(
						207,
						"Jasmine Exception",
						"Invalid row info found. Excepted integer type for section and row index.");
			}
			if (indexN < 0) {
				throw new LuaError(
						207,
						"Jasmine Exception",
						"Invalid row info found. Excepted integer type for section and row index.");
			}
			segmentRowInfo.add(indexN);
		}
		parsedInfo[1] = segmentRowInfo;

		// Moves past the segment step, so the loop below copies every later step into the third
		// table.
		i++;
		for (int j = 0; i < widgetPath.length; i++, j++)
			widgetPathWithoutSegment.add(widgetPath[i]);
		parsedInfo[2] = widgetPathWithoutSegment;

		return parsedInfo;
	}

	/**
	 * Turns a section and row pair into one flat index by adding up the row counts of the earlier
	 * sections. With sections of 3 and 4 rows, section 1 row 2 gives 3 + 2 = 5, and a row past its
	 * section's count gives -1. segmentNumber must be a valid index, because get is called on it
	 * directly.
	 */
	public static int getFlatRowIndex(
			Vector<SegmentData.SegmentSectionHeader> segmentInfoList,
			int segmentNumber, int rowNumber) {
		int rowIndex = 0;

		for (int i = 0; i < segmentInfoList.size() && i < segmentNumber; i++) {
			rowIndex += segmentInfoList.get(i).getRows().size();
		}
		if (segmentInfoList.get(segmentNumber) != null &&
				segmentInfoList.get(segmentNumber).getRows().size() > rowNumber) {
			rowIndex += rowNumber;
		} else {
			return -1;
		}
		return rowIndex;
	}

	/**
	 * Climbs getParent from the widget to the first LayoutContainer and returns that chain ordered
	 * from the container down to the widget; a chain that reaches a null parent before any
	 * container fails.
	 */
	public static ArrayList<LuaWidget> getViewHierarchy(LuaWidget
			currentWidget) {
		ArrayList<LuaWidget> viewHierarchy = new ArrayList<LuaWidget>();
		while (!(currentWidget instanceof LayoutContainer)) {
			viewHierarchy.add(currentWidget);
			currentWidget = (LuaWidget)
					currentWidget.getParent();
		}
		viewHierarchy.add(currentWidget);
		Collections.reverse(viewHierarchy);
		return viewHierarchy;
	}


	/**
	 * Both flags must be true; the two mode checks below build on this one.
	 */
	public static boolean isAutomationEnabled() {
		return KonyMain.testAutomationSupported && KonyApplication.automationEnabled;
	}

	public static boolean isFetchingWidgetPath() {
		return isAutomationEnabled()
		&& AutomationState.getMode() == AutomationState.AutomationMode.FETCH_WIDGET_PATH;
	}

	public static boolean isBlockingDuringFetch() {
		return isAutomationEnabled()
		&&AutomationState.getMode() == AutomationState.AutomationMode.BLOCK_DURING_FETCHWIDGETPATH;
	}

	public static boolean isAutomationActive() {
		return isFetchingWidgetPath() || isBlockingDuringFetch();
	}

	/**
	 * Collects IDs from the widget up to its LayoutContainer, then reverses them so the table runs
	 * from the container down. Above the leaf, an ancestor is recorded only if it is a
	 * FlexContainer2 with pending added widgets or marked as master, a SegmentUI2 scroll or
	 * paged-row widget, or a Box. For example, a label with no such ancestors gives [formId,
	 * labelId].
	 */
	public static LuaTable getWidgetPath(LuaWidget widget) {

		if (widget == null) {
			return null;
		}
		// the leaf widget is always part of the path
		boolean willApplyGetPath = true;
		ArrayList<String> path = new ArrayList<String>();
		while (!(widget instanceof LayoutContainer)) {
			
			if (widget instanceof ContainerWidget) {
				
				if(widget instanceof FlexContainer2 && 
						(((FlexContainer2) widget).isAddWidgetsPending() || ((FlexContainer2) widget).isMasterContainer())){

					String widgetPath = ((LuaWidget) widget).getID();
					path.add(widgetPath);
					willApplyGetPath = false;
				}	
			} else if (widget.getType().intern() == "SegmentUI2"
			&& (widget instanceof ScrollEventDispatcher || widget instanceof PagedRowWidget)) {

				String widgetPath = ((LuaWidget) widget).getID();
				path.add(widgetPath);
				willApplyGetPath = false;
			}
			else if (widget instanceof Box) {

				String widgetPath = ((LuaWidget) widget).getID();
				path.add(widgetPath);
				willApplyGetPath = false;
			}
			if (willApplyGetPath) {

				String widgetPath = ((LuaWidget) widget).getID();
				path.add(widgetPath);
				willApplyGetPath = false;

			}
			widget = (LuaWidget) widget.getParent();
		}
		String widgetPath = ((LuaWidget) widget).getID();
		path.add(widgetPath);

		LuaTable pathTable = new LuaTable();
		for (int i = path.size() - 1; i >= 0; i--) {
			pathTable.add(path.get(i));
		}
		return pathTable;
	}
	
	/**
	 * Divides the screen height in pixels by density times 160, which gives the height in inches;
	 * above 6 the device counts as a tablet. A 2400-pixel-high screen at density 3.0 gives 2400 /
	 * 480 = 5.0, so the result is "Mobile/".
	 */
	public static String getDevicePlatform() {
		String platform="Mobile/";
		int densityDpi = WidgetPathResolver.screenHeight;
		float dens = densityDpi / (WidgetPathResolver.screenDensity * 160);
		if (dens > 6) {
			platform = "Tablet/";
		}
		return platform;
	}
	
	/**
	 * Returns the file's text, or null when the file does not exist or reading throws; the error
	 * is logged and not rethrown.
	 */
	public static String getContentFromFile(String filePath) {
		
		KonyApplication
			.getLogger()
			.log(0,
					"KonyAutomationUtil",
					"Entry of getContentFromFile API");
		String resultString = null;
		try{
			KonyFile file = new KonyFile(filePath, 0L);
			if(file.exists()) {
				RawBytes rawBytes = file.read();
				resultString = rawBytes.getText();
			}
		}catch(Exception e){
			KonyApplication
				.getLogger()
				.log(2,
						"KonyAutomationUtil",
						"Unable to read pom file");
			KonyApplication
			.getLogger()
			.log(2,
					"KonyAutomationUtil",
					e.getMessage());
		}
		
		KonyApplication
			.getLogger()
			.log(0,
					"KonyAutomationUtil",
					"Exit of getContentFromFile API");
		
		return resultString;
	}
	
	/**
	 * Sends a GET with a 10-second connect timeout and joins the response lines with their line
	 * breaks removed. Only status 200 yields text; any other status, or an exception, is logged
	 * and gives null.
	 */
	public static String getContentFromHttp(String httpURL) {
		
		KonyApplication
			.getLogger()
			.log(0,
					"KonyAutomationUtil",
					"Entry of getContentFromHttp API");
		StringBuilder responseContent = new StringBuilder();
		try{
			
			URL pomURL = new URL(httpURL);
	        HttpURLConnection conn = (HttpURLConnection) pomURL.openConnection();
	        conn.setConnectTimeout(10000);
	        conn.setRequestMethod("GET");
	        conn.connect(); 
	        if(conn.getResponseCode() == 200){ 
		        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		        String output; 		           
		        while ((output = br.readLine()) != null) { 
		    		responseContent.append(output);
	        	}
		        br.close();
		        return responseContent.toString();
	        } else {
		        
		        KonyApplication
		        	.getLogger()
		        	.log(2,
		        			"KonyAutomationUtil",
		        			"Unable to read content from http request");
	        }
		} catch(Exception e) {
			KonyApplication
				.getLogger()
				.log(2,
						"KonyAutomationUtil",
						"Unable to read content from http request");
			KonyApplication
			.getLogger()
			.log(2,
					"KonyAutomationUtil",
					e.getMessage());
		}
		KonyApplication
			.getLogger()
			.log(0,
					"KonyAutomationUtil",
					"Exit of getContentFromFile API");
		
		return null;
	}
}
