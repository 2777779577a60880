/*
 * Exposes one scripted automation action that selects an item in a combo box, with getMethods and
 * getNameSpace reporting the action list and namespace and execute doing the work for index 0.
 * That branch checks its two arguments and turns the widget path table into a string array. It
 * then hands the path and the item value to WidgetActions, logging before and after. Every call
 * that does not throw then blocks for the default automation timeout and returns null, so each
 * step is followed by a pause.
 */
package com.solvavo.js.api.JSAutomation;

import com.solvavo.android.KonyApplication;
import com.solvavo.automation.actions.WidgetActions;
import com.solvavo.automation.handler.WaitHandler;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import decoder.ConstantTableA;
import decoder.ConstantTableB;
import decoder.ConstantTableC;
import decoder.ConstantTableD;
import decoder.StringDecoder;

public class JSAutomationComboboxLib implements Library {
  static {
    // Looking up an empty class name always fails; the exception is ignored.
    try {
      Class.forName("");
    } catch (Exception e) {}
  }

  /**
   * Holds a single action name; execute handles only index 0, which matches this one entry.
   */
  public static final String[] methods = {
      StringDecoder.decodeSecond("", 
             (char) (ConstantTableC.getKey() ^ 0x87572d65), 
             (char) (ConstantTableC.getKey() ^ 0x87572d3f))
  };
     
    /**
     * String Constants
     */ 

  private static final String comboboxDecodedOne = StringDecoder.decodeFirst("", 
                 (char) (ConstantTableD.getKey() ^ 0x1940891d), 
                 (char) (ConstantTableB.getKey() ^ 0x93abfb44),
                 (char) (ConstantTableC.getKey() ^ 0x87572d3c));
  
  private static final String comboboxDecodedTwo = StringDecoder.decodeSecond("", 
                 (char) (ConstantTableC.getKey() ^ 0x87572d2f), 
                 (char) (ConstantTableA.getKey() ^ 0x3d32bc77));

	@Override
	public Object[] execute(int index, Object[] params) {

		// Any other index skips the selection entirely but still reaches the wait below and
		// returns null.
		if (index == 0) {
		  KonyApplication.getKonyLoggerInstance().log(
		      1,  
		      StringDecoder.decodeFirst("", 
		          (char) (ConstantTableD.getKey() ^ 0x19408914), 
                  (char) (ConstantTableB.getKey() ^ 0x93abfb05),
                  (char) (ConstantTableD.getKey() ^ 0x194089b6)), 
              StringDecoder.decodeSecond("", 
                  (char) (ConstantTableB.getKey() ^ 0x93abfb1c), 
                  (char) (ConstantTableB.getKey() ^ 0x93abfb1d)));

		// The length test comes first, so params[0] and params[1] are only read when exactly two
		// arguments arrived. The second argument may be any non-nil value and is forwarded
		// unchanged, unlike the image strip and gallery actions, which require a Double.
		if (params.length != 2 || params[0] == LuaNil.nil
				|| !(params[0] instanceof LuaTable)
				|| params[1] == LuaNil.nil){
		  KonyApplication.getKonyLoggerInstance().log(
		      1,  
		      StringDecoder.decodeSecond("", 
		      (char) (ConstantTableB.getKey() ^ 0x93abfbd3), 
		      (char) (ConstantTableC.getKey() ^ 0x87572d33)), 
		      StringDecoder.decodeSecond("", 
		      (char) (ConstantTableB.getKey() ^ 0x93abfbeb), 
		      (char) (ConstantTableA.getKey() ^ 0x3d32bc7d)));
			// Throwing here skips the selection, the exit log and the trailing wait; the error
			// carries code 202.
			throw new LuaError    (202, 
			    StringDecoder.decodeFirst("", 
			        (char) (ConstantTableB.getKey() ^ 0x93abfb19), 
	                (char) (ConstantTableC.getKey() ^ 0x87572d5e),
	                (char) (ConstantTableA.getKey() ^ 0x3d32bc74)), 
                StringDecoder.decodeSecond("", 
                    (char) (ConstantTableA.getKey() ^ 0x3d32bc5a), 
                    (char) (ConstantTableC.getKey() ^ 0x87572d3a)));
		}
		// Only runs after validation, so params[0] is known to be a LuaTable when the conversion
		// sees it.
		WidgetActions.selectComboBoxItem(
				KonyAutomationUtil.convertWidgetListToStringArray(params[0]),
				params[1]);
      // Reached only if selectComboBoxItem returns normally, so a missing exit entry in the log
      // points to a failure inside the selection.
      KonyApplication.getKonyLoggerInstance().log(
          1,  
          StringDecoder.decodeSecond("", 
              (char) (ConstantTableB.getKey() ^ 0x93abfb22), 
              (char) (ConstantTableA.getKey() ^ 0x3d32bc70)), 
              StringDecoder.decodeFirst("", 
                  (char) (ConstantTableB.getKey() ^ 0x93abfb05), 
                  (char) (ConstantTableC.getKey() ^ 0x87572d7c),
                  (char) (ConstantTableC.getKey() ^ 0x87572d39)));
      
		}

		// Add delay
		WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());

		// The action gives no values back to the calling script.
		return null;
	}

	@Override
	public String[] getMethods() {
		return JSAutomationComboboxLib.methods;
	}

	@Override
	public String getNameSpace() {
		return StringDecoder.decodeSecond("", 
		              (char) (ConstantTableB.getKey() ^ 0x93abfb73), 
		              (char) (ConstantTableA.getKey() ^ 0x3d32bc73));
	}
}
