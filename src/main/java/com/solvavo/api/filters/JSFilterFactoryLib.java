/*
 * Exposes a library to the Kony JavaScript VM whose names are decoded by StringDecoder from
 * key-derived characters. execute logs the requested name and compares it with one decoded method
 * name. On a match it creates a JS object in the VM from the caller's params, logs again, and
 * returns that object in a one-element array. Any other name yields null.
 */
package com.solvavo.api.filters;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vmintf.KonyJSVM;

import obfuscation.StringDecoder;
import obfuscation.XorKeyProviderA;
import obfuscation.XorKeyProviderC;
import obfuscation.XorKeyProviderD;

/**
 * JavaScript library that creates filter objects in the JS VM.
 */
public class JSFilterFactoryLib extends JSLibrary {

  private static final String nameSpaceName;
  private static final String tagName;

  static {
    // Class probe; a missing class is ignored.
    try {
      Class.forName("");
    } catch (NoClassDefFoundError | ClassNotFoundException e) {
    }
    // Decoded once during class initialization, after the class probe has run.
    nameSpaceName = StringDecoder.decode("",
        (char) (XorKeyProviderD.getKey() ^ 0xb718d4eb),
        (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9));
    tagName = StringDecoder.decode("",
        (char) (XorKeyProviderD.getKey() ^ 0xb718d484),
        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a));
  }

  @Override
  public Object[] execute(String inMethodName, Object[] params) {
    String methodName = inMethodName.intern();
    // Logs at level 1 with the raw method name appended, before any dispatch, so calls that fail
    // to match are logged too.
    KonyApplication.getKonyLoggerInstance().log(1,
        StringDecoder.decode("",
            (char) (XorKeyProviderA.getKey() ^ 0xaad33b95),
            (char) (XorKeyProviderA.getKey() ^ 0xaad33b29)),
        StringDecoder.decodeExtended("",
            (char) (XorKeyProviderC.getKey() ^ 0x3fb23291),
            (char) (XorKeyProviderA.getKey() ^ 0xaad33b04),
            (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)) + inMethodName);
    String createMethodName = StringDecoder.decode("",
        (char) (XorKeyProviderC.getKey() ^ 0x3fb232e2),
        (char) (XorKeyProviderC.getKey() ^ 0x3fb232bb));
    // Stays null unless an object was created, so callers receive null rather than an empty array.
    Object[] retValue = null;
    KonyJSObject result;
    if (methodName == createMethodName) {
      result = KonyJSVM.createJSObject(StringDecoder.decode("",
          (char) (XorKeyProviderC.getKey() ^ 0x3fb23250),
          (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)), params);
      KonyApplication.getKonyLoggerInstance().log(1,
          StringDecoder.decodeExtended("",
              (char) (XorKeyProviderC.getKey() ^ 0x3fb2325a),
              (char) (XorKeyProviderA.getKey() ^ 0xaad33bbc),
              (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)),
          StringDecoder.decode("",
              (char) (XorKeyProviderC.getKey() ^ 0x3fb232d5),
              (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b)) + inMethodName);
    } else {
      result = null;
    }

    if (result != null) {
      retValue = new Object[]{result};
    }
    return retValue;
  }


  @Override
  public String getNameSpace() {
    // Decoded anew on every call rather than read from the nameSpaceName field.
    return StringDecoder.decode("",
        (char) (XorKeyProviderA.getKey() ^ 0xaad33bfb),
        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b1));
  }

}
