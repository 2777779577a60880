/*
 * Forwards every picker-view call from scripts to a single delegate library obtained from
 * WindowsLib. The first constructor creates the delegate in a static field, and all later
 * instances share it. execute interns the method name and passes it and the arguments to that
 * delegate unchanged, and any exception propagates to the caller.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;

public class JSPickerViewLib extends JSLibrary {

    // Loads a class by name before the fields are decoded; a missing class is ignored.
    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    /**
     * Shared by all instances; it stays null until the first constructor runs, so execute relies
     * on an instance having been created.
     */
    private static Library pickerViewDelegate = null;
   public static final String TAG = StringDecoder.decodeTwo("", (char) (XorKeyProviderA.key() ^ 0xaad33bdc), (char) (XorKeyProviderB.key() ^ 0xa086883c));

    public JSPickerViewLib() {
        // Later constructions keep the existing delegate instead of creating another.
        if (pickerViewDelegate != null) {
            return;
        } else {
        pickerViewDelegate = WindowsLib.createPickerViewLibInstance();
        }
    }

    @Override
    public final Object[] execute(String methodName, Object[] args)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException {
        methodName = methodName.intern();
        // Checked exceptions from the delegate propagate unchanged.
        return pickerViewDelegate.execute(methodName, args);
    }

    @Override
    public String getNameSpace() {
      return StringDecoder.decodeThree("", (char) (XorKeyProviderC.key() ^ 0x3fb23241), (char) (XorKeyProviderA.key() ^ 0xaad33be6), (char) (XorKeyProviderC.key() ^ 0x3fb232b3));
    }
}
