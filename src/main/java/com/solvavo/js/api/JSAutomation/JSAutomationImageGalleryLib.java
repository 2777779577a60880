/*
 * Exposes one scripted automation action that selects an image in an image gallery by numeric
 * position. The getMethods and getNameSpace calls report the action list and namespace, and
 * execute runs the action for index 0. That branch checks that it got a widget path table and a
 * Double, converts the table to a string array and passes it with the integer position to
 * WidgetActions, logging before and after. Unless validation throws, every call ends by waiting
 * the default automation timeout and returning null.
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

public class JSAutomationImageGalleryLib implements Library {
  static {
    // Looking up an empty class name always fails; the exception is ignored.
    try {
      Class.forName("");
    } catch (Exception e) {}
  }

  /**
   * Holds a single action name; execute only acts on index 0, matching this one entry.
   */
  public static final String[] methods = {
      StringDecoder.decodeFirst("", 
              (char) (ConstantTableA.getKey() ^ 0x3d32bc0e), 
              (char) (ConstantTableD.getKey() ^ 0x194089b1),
              (char) (ConstantTableD.getKey() ^ 0x194089b4))
  };
     
    /**
     * String Constants
     */ 

  private static final String imageGalleryDecodedOne = StringDecoder.decodeSecond("", 
                (char) (ConstantTableA.getKey() ^ 0x3d32bccd), 
                (char) (ConstantTableA.getKey() ^ 0x3d32bc76));
  
  private static final String imageGalleryDecodedTwo = StringDecoder.decodeFirst("", 
                (char) (ConstantTableC.getKey() ^ 0x87572da7), 
                (char) (ConstantTableC.getKey() ^ 0x87572d31),
                (char) (ConstantTableC.getKey() ^ 0x87572d3b));

	@Override
	public Object[] execute(int index, Object[] params) {

		// Any other index skips the selection but still waits before returning null.
		if (index == 0) {
      KonyApplication.getKonyLoggerInstance().log(
          1,  
          StringDecoder.decodeSecond("", 
              (char) (ConstantTableD.getKey() ^ 0x19408968), 
              (char) (ConstantTableB.getKey() ^ 0x93abfb1f)), 
              StringDecoder.decodeSecond("", 
                  (char) (ConstantTableD.getKey() ^ 0x19408989), 
                  (char) (ConstantTableA.getKey() ^ 0x3d32bc73)));


			// The argument count is checked before either element is read, so a short array cannot
			// cause an out-of-range access. The position must be a Double here, since it is cast
			// to one below.
			if (params.length != 2 || params[0] == LuaNil.nil
					|| !(params[0] instanceof LuaTable)
					|| params[1] == LuaNil.nil || !(params[1] instanceof Double)){
			  KonyApplication.getKonyLoggerInstance().log(
			      1,  
			      StringDecoder.decodeSecond("", 
			      (char) (ConstantTableB.getKey() ^ 0x93abfb09), 
			      (char) (ConstantTableA.getKey() ^ 0x3d32bc70)), 
			      StringDecoder.decodeSecond("", 
			      (char) (ConstantTableC.getKey() ^ 0x87572d10), 
			      (char) (ConstantTableA.getKey() ^ 0x3d32bc7c)));
				// The throw leaves execute before the selection, the exit log and the wait, so
				// rejected calls return immediately with error code 202.
				throw new LuaError(
						202,
                        StringDecoder.decodeFirst("", 
                                  (char) (ConstantTableD.getKey() ^ 0x19408984), 
                                  (char) (ConstantTableA.getKey() ^ 0x3d32bc33),
                                  (char) (ConstantTableD.getKey() ^ 0x194089b6)), 
                        StringDecoder.decodeSecond("", 
                                          (char) (ConstantTableC.getKey() ^ 0x87572d0f), 
                                          (char) (ConstantTableA.getKey() ^ 0x3d32bc75))); }

			// intValue drops the fraction toward zero; for example 3.7 selects position 3 and -0.4
			// selects 0.
			WidgetActions.selectImageGallery(
					KonyAutomationUtil.convertWidgetListToStringArray(params[0]),
					((Double) params[1]).intValue());

	      // Logged only after selectImageGallery returns normally, so the log shows whether the
	      // selection finished.
	      KonyApplication.getKonyLoggerInstance().log(
	          1,  
	          StringDecoder.decodeFirst("", 
	              (char) (ConstantTableA.getKey() ^ 0x3d32bc6b), 
	              (char) (ConstantTableC.getKey() ^ 0x87572d7c),
	              (char) (ConstantTableC.getKey() ^ 0x87572d39)), 
	          StringDecoder.decodeFirst("", 
                  (char) (ConstantTableB.getKey() ^ 0x93abfbce), 
                  (char) (ConstantTableB.getKey() ^ 0x93abfb4e),
                  (char) (ConstantTableC.getKey() ^ 0x87572d3c)));
		}

		// Add delay
		WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());

		// No values are handed back to the script.
		return null;
	}

	@Override
	public String[] getMethods() {
		return JSAutomationImageGalleryLib.methods;
	}

	@Override
	public String getNameSpace() {
		// The namespace string is decoded on every call rather than stored in a field.
		return StringDecoder.decodeSecond("", 
		              (char) (ConstantTableD.getKey() ^ 0x194089d7), 
		              (char) (ConstantTableA.getKey() ^ 0x3d32bc75));
	}
}
