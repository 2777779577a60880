/*
 * Exposes map automation calls to scripts. execute checks that the first argument is a path table,
 * resolves it, and dispatches on the api name to WidgetAutomation for tap, zoom, pin select and
 * callout actions. Argument problems raise LuaError 202 or 206. After any call that does not
 * throw, including one with an unrecognised api name, the root path is registered and the last
 * interaction time is updated.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Automation APIs for map widgets in the kony.automation namespace.
 */
public class MapAutomationLibrary extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		Object[] retValue = null;

		// This check runs before the api name is read, so every api, unknown ones included, needs
		// a table as its first argument.
		if ((params.length < 1)
				|| !(params[0] instanceof LuaTable)) {
			throw new LuaError(202, "Jasmine Exception",
					"Invalid number of arguments passed");
		}

		String[] widgetPath = WidgetPathResolver.resolvePath(params[0]);
		// Interning lets the branches below compare against string literals with ==, because the
		// JVM already interns literals.
		api = api.intern();
		if (api == "click") { // map.click
			KonyApplication.getInstance().log(1,
					"JSAutomationAlertLib", "ENTER map.click ");
			if ((params.length == 2) && (params[0] != LuaNil.nil)
					&& (params[0] instanceof LuaTable) && (params[1] != LuaNil.nil)
					&& (params[1] instanceof LuaTable)) {
				// A missing lat or lon raises 206 rather than 202, so a malformed coordinate table
				// is reported as no pin found.
				if (((LuaTable) params[1]).getTable("lat") == LuaNil.nil
						|| ((LuaTable) params[1]).getTable("lon") == LuaNil.nil) {
					throw new LuaError(206, "Jasmine Exception",
							"No pin is present for the specified co-ordinates");
				}
				// Coordinates go through toString and Double.parseDouble, so numbers and numeric
				// strings both work. They are then narrowed to float, which keeps about seven
				// significant digits: 12.9715987 becomes roughly 12.971599.
				float lat = (float)Double.parseDouble(((LuaTable) params[1]).getTable(
						"lat").toString());
				float lng = (float)Double.parseDouble(((LuaTable) params[1]).getTable(
						"lon").toString());
				WidgetAutomation.tapMapLocation(widgetPath, lat, lng);
				KonyApplication.getInstance().log(1, "JSAutomationAlertLib",
						" EXIT map.click via lat & long");
			} else {
				KonyApplication.getInstance().log(1,
						"AutomationThread", " EXIT map.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			}
		} else if (api == "zoom") {
			if ((params.length == 2) && (params[0] != LuaNil.nil)
					&& (params[0] instanceof LuaTable) && (params[1] != LuaNil.nil)
					&& (params[1] instanceof Double)) {
				// The zoom level must arrive as a Double and is truncated, so 14.9 becomes 14.
				WidgetAutomation.setMapZoomLevel(widgetPath, ((Double) params[1]).intValue());
			} else {
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			}
		}else if (api == "clickOnPin") {// clickOnPin map
			if ((params.length == 2) && (params[0] != LuaNil.nil)
					&& (params[0] instanceof LuaTable)
					&& (params[1] != LuaNil.nil)
					&& (params[1] instanceof LuaTable)) {
				if (((LuaTable) params[1]).getTable("lat") == LuaNil.nil
						|| ((LuaTable) params[1]).getTable("lon") == LuaNil.nil) {
					throw new LuaError(206, "Jasmine Exception",
							"No pin is present for the specified co-ordinates");
				}
				float lat = (float) Double
						.parseDouble(((LuaTable) params[1]).getTable("lat")
								.toString());
				float lng = (float) Double
						.parseDouble(((LuaTable) params[1]).getTable("lon")
								.toString());
				WidgetAutomation.selectMapPin(widgetPath, lat, lng);
			} else {
				KonyApplication.getInstance().log(1,
						"AutomationThread", " EXIT map.clickOnPin Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			}
		}else if (api == "clickOnPinCallout") {
			if ((params.length == 2) && (params[0] != LuaNil.nil)
					&& (params[0] instanceof LuaTable)
					&& (params[1] != LuaNil.nil)
					&& (params[1] instanceof LuaTable)) {
				if (((LuaTable) params[1]).getTable("lat") == LuaNil.nil
						|| ((LuaTable) params[1]).getTable("lon") == LuaNil.nil) {
					throw new LuaError(206, "Jasmine Exception",
							"No pin is present for the specified co-ordinates");
				}
				float lat = (float) Double
						.parseDouble(((LuaTable) params[1]).getTable("lat")
								.toString());
				float lng = (float) Double
						.parseDouble(((LuaTable) params[1]).getTable("lon")
								.toString());
				WidgetAutomation.openMapCallout(widgetPath, lat,lng);
					
			} else {
				KonyApplication.getInstance().log(1,
					"AutomationThread", "EXIT map.clickOnPinCallout Invalid number of arguments passed ");
				throw new LuaError(202, "Jasmine Exception",
					"Invalid number of arguments passed");
				}
		
		}else if (api == "dismissCallout") {
			if ((params.length == 2) && (params[0] != LuaNil.nil)
					&& (params[0] instanceof LuaTable)
					&& (params[1] != LuaNil.nil)
					&& (params[1] instanceof LuaTable)) {
				if (((LuaTable) params[1]).getTable("lat") == LuaNil.nil
						|| ((LuaTable) params[1]).getTable("lon") == LuaNil.nil) {
					throw new LuaError(206, "Jasmine Exception",
							"No pin is present for the specified co-ordinates");
				}
				float lat = (float) Double
						.parseDouble(((LuaTable) params[1]).getTable("lat")
								.toString());
				float lng = (float) Double
						.parseDouble(((LuaTable) params[1]).getTable("lon")
								.toString());
				WidgetAutomation.toggleMapCallout(widgetPath, lat, lng);
			} else {
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			}
		}
		// This is reached only when no branch threw, and it registers the root path, not the
		// widget path resolved above.
		AutomationRegistry.register(WidgetPathResolver.getRootPath());
	
		KonyMain.updateLastInteractionTime();
		return retValue;
	}
}
