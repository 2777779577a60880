/*
 * Exposes an alert-clicking command to the script runtime, under the namespace that getNameSpace
 * returns. execute compares the interned action name with one string built by StringDecoder. On a
 * match, it clicks an alert button through WidgetActions.clickOnAlert: the index comes from a
 * single numeric argument, or is 0 when no argument is given. Entry and exit are logged, and any
 * other argument shape is logged and raised as LuaError 202. Every call that returns first waits
 * the default automation timeout and then refreshes the interaction time held by KonyMain.
 */
package com.solvavo.js.api.JSAutomation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.automation.actions.WidgetActions;
import com.solvavo.automation.handler.WaitHandler;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSAutomationAlertLib extends JSLibrary {

	private static final String ALERT_ACTION = StringDecoder.decodeWithTwoKeys("",
			(char) (XorKeyProviderB.getKey() ^ 0xa086886f),
			(char) (XorKeyProviderC.getKey() ^ 0x3fb232b5));
	private static final String LOG_TAG = StringDecoder.decodeWithThreeKeys("",
			(char) (XorKeyProviderA.getKey() ^ 0xaad33bb7),
			(char) (XorKeyProviderB.getKey() ^ 0xa0868872),
			(char) (XorKeyProviderB.getKey() ^ 0xa0868838));
	
	@Override
	public Object[] execute(String action, Object[] params) {

		// Only a matching action enters the click logic; any other action skips straight to the
		// wait below and returns null without clicking.
		if(action.intern()==StringDecoder.decodeWithTwoKeys("",
				(char) (XorKeyProviderB.getKey() ^ 0xa086889e),
				(char) (XorKeyProviderD.getKey() ^ 0xb718d4a9))){
			
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decodeWithThreeKeys("",
							(char) (XorKeyProviderC.getKey() ^ 0x3fb232b4),
							(char) (XorKeyProviderD.getKey() ^ 0xb718d4c0),
							(char) (XorKeyProviderA.getKey() ^ 0xaad33b2d)),
					StringDecoder.decodeWithThreeKeys("",
							(char) (XorKeyProviderA.getKey() ^ 0xaad33b4a),
							(char) (XorKeyProviderD.getKey() ^ 0xb718d4fc),
							(char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)));
	
			// Script numbers arrive as Double, so the double-to-int cast truncates toward zero:
			// 1.9 becomes button index 1 and -0.5 becomes 0.
			if (params.length == 1 && (params[0] != LuaNil.nil) && (params[0] instanceof Double)) {
				
				WidgetActions.clickOnAlert((int)(double) (Double) params[0]);
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decodeWithTwoKeys("",
								(char) (XorKeyProviderD.getKey() ^ 0xb718d4af),
								(char) (XorKeyProviderB.getKey() ^ 0xa086883c)),
						StringDecoder.decodeWithThreeKeys("",
								(char) (XorKeyProviderA.getKey() ^ 0xaad33b8c),
								(char) (XorKeyProviderA.getKey() ^ 0xaad33b70),
								(char) (XorKeyProviderA.getKey() ^ 0xaad33b29)));
	
			} else if (params.length == 0){
				
		
				// With no argument, the button at index 0 is clicked.
				WidgetActions.clickOnAlert(0);
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decodeWithThreeKeys("",
								(char) (XorKeyProviderC.getKey() ^ 0x3fb2329b),
								(char) (XorKeyProviderB.getKey() ^ 0xa08688f0),
								(char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)),
						StringDecoder.decodeWithTwoKeys("",
								(char) (XorKeyProviderC.getKey() ^ 0x3fb2328c),
								(char) (XorKeyProviderB.getKey() ^ 0xa086883e)));
			} else {
	
				// Any other shape, such as two arguments or a single string, is logged and
				// rejected with code 202 before any click happens, so the wait below is skipped.
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decodeWithTwoKeys("",
								(char) (XorKeyProviderD.getKey() ^ 0xb718d408),
								(char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)),
						StringDecoder.decodeWithThreeKeys("",
								(char) (XorKeyProviderD.getKey() ^ 0xb718d4b3),
								(char) (XorKeyProviderC.getKey() ^ 0x3fb23223),
								(char) (XorKeyProviderB.getKey() ^ 0xa086883f)));
				throw new LuaError(202,
						StringDecoder.decodeWithThreeKeys("",
								(char) (XorKeyProviderC.getKey() ^ 0x3fb232b0),
								(char) (XorKeyProviderD.getKey() ^ 0xb718d403),
								(char) (XorKeyProviderC.getKey() ^ 0x3fb232b1)),
						StringDecoder.decodeWithThreeKeys("",
								(char) (XorKeyProviderA.getKey() ^ 0xaad33b60),
								(char) (XorKeyProviderC.getKey() ^ 0x3fb232ae),
								(char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)));
			}
		}
			
		// Reached after a click or an unmatched action; the pause uses the shared default timeout
		// from KonyAutomationUtil, and the interaction time is updated only after the pause.
		WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
		KonyMain.updateLastInteractionTime();
		return null;
	}

	@Override
	public String getNameSpace() {
		// The runtime looks up this library by the name returned here, which StringDecoder builds
		// on each call.
		return StringDecoder.decodeWithTwoKeys("",
				(char) (XorKeyProviderD.getKey() ^ 0xb718d44f),
				(char) (XorKeyProviderB.getKey() ^ 0xa086883b));
	}


	
}
