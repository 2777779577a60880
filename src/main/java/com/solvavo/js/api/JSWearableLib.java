/*
 * Connects script calls to wearable operations. execute maps a method name to one handler. Each
 * handler checks the raw Object[] argument array passed in from the script VM, converts or casts
 * its entries, and forwards them to a wearable singleton, a foreground-listener singleton, or
 * static setters on a listener service. Failed checks raise LuaError: code 100 when the array is
 * null or shorter than the handler needs, and 101 when a single argument is missing or has the
 * wrong type. Java null and LuaNil.nil both count as an absent argument everywhere, and the class
 * has no instance fields, so each handler works only from its arguments.
 */
package com.solvavo.js.api;

import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.wearable.KonyWearable;
import com.solvavo.api.wearable.KonyWearableForegroundListener;
import com.solvavo.api.wearable.KonyWearableListenerService;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Overrides execute and getNameSpace from JSLibrary. The four public listener methods can also be
 * called directly, but the private handlers are reached only through execute.
 */
public class JSWearableLib
  extends JSLibrary
{
  static
  {
    try {
      Class.forName("");
    } catch (NoClassDefFoundError | ClassNotFoundException e) {
      // ignored: the lookup is expected to fail
    }
  }

  // Encoded constants; none of them is referenced inside this class.
  private static final String decodedConstant1 = StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa086880d), (char) (XorKeyProviderB.getKey() ^ 0xa08688d2), (char) (XorKeyProviderB.getKey() ^ 0xa086883b));
  private static final String decodedConstant2 = StringDecoder.decodeStringAlt("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232ac), (char) (XorKeyProviderB.getKey() ^ 0xa086883a));
  private static final String decodedConstant3 = StringDecoder.decodeStringAlt("", (char) (XorKeyProviderB.getKey() ^ 0xa0868879), (char) (XorKeyProviderB.getKey() ^ 0xa086883c));
  private static final String decodedConstant4 = StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa086881e), (char) (XorKeyProviderC.getKey() ^ 0x3fb23284), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e));
  private static final String decodedConstant5 = StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa0868809), (char) (XorKeyProviderA.getKey() ^ 0xaad33bd3), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9));
  private static final String decodedConstant6 = StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa08688fc), (char) (XorKeyProviderD.getKey() ^ 0xb718d450), (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa));
  private static final String decodedConstant7 = StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d438), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f));
  private static final String decodedConstant8 = StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2320b), (char) (XorKeyProviderB.getKey() ^ 0xa0868850), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b1));
  private static final String decodedConstant9 = StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2326e), (char) (XorKeyProviderB.getKey() ^ 0xa0868812), (char) (XorKeyProviderB.getKey() ^ 0xa086883d));
  private static final String decodedConstant10 = StringDecoder.decodeStringAlt("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23256), (char) (XorKeyProviderB.getKey() ^ 0xa086883e));
  private static final String decodedConstant11 = StringDecoder.decodeStringAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bf5), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a));
  private static final String decodedConstant12 = StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d483), (char) (XorKeyProviderB.getKey() ^ 0xa086889e), (char) (XorKeyProviderA.getKey() ^ 0xaad33b29));
  private static final String decodedConstant13 = StringDecoder.decodeStringAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b44), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d));
  
  /**
   * Expects three slots: a capability value that is converted and cast to String, a required
   * Function listener, and an optional Function. The array must have at least three entries even
   * when the third is nil. So a script passing only two values fails with code 100 instead of
   * defaulting the callback.
   */
  private void addCapabilityListener2(Object[] args)
  {
    if ((args == null) || (args.length < 3)) {
      throw new LuaError(100, StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23246), (char) (XorKeyProviderC.getKey() ^ 0x3fb23283), (char) (0xaad33b2d ^ XorKeyProviderA.getKey())), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b37), (char) (0xb718d4a3 ^ XorKeyProviderD.getKey())));
    }
    // Stays null unless the third slot holds a Function. A nil or null third slot is accepted and
    // forwarded as null.
    Function optionalCallback = null;
    // The nil and null test runs before conversion, so getConvertedParamValue is never handed an
    // absent argument.
    if ((args[0] == LuaNil.nil) || (args[0] == null)) {
      throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderB.getKey() ^ 0xa0868882), (char) (XorKeyProviderB.getKey() ^ 0xa0868832)), StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa086887b), (char) (XorKeyProviderC.getKey() ^ 0x3fb23218), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)));
    }
    // The converted result is checked for null and rejected with code 101; a non-null result is
    // then cast straight to String.
    Object convertedValue = CommonUtil.getConvertedParamValue(args[0], 2);
    if (convertedValue == null) {
      throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4f3), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d420), (char) (XorKeyProviderB.getKey() ^ 0xa086883e)));
    }
    String capability = (String)convertedValue;
    if ((args[1] == LuaNil.nil) || (args[1] == null)) {
      throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d49a), (char) (0xaad33b2d ^ XorKeyProviderA.getKey())), StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d42f), (char) (XorKeyProviderB.getKey() ^ 0xa08688e0), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7)));
    }
    // Kept separate from the nil test, so a missing listener and a non-Function listener such as a
    // string both fail with code 101 but with different messages.
    if (!(args[1] instanceof Function)) {
      throw new LuaError(101, StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232e5), (char) (XorKeyProviderC.getKey() ^ 0x3fb2320e), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderB.getKey() ^ 0xa08688ca), (char) (0xb718d4a3 ^ XorKeyProviderD.getKey())));
    }
    Function listener = (Function)args[1];
    if ((args[2] != LuaNil.nil) && (args[2] != null)) {
      if (!(args[2] instanceof Function)) {
        throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4ee), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d417), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)));
      }
      optionalCallback = (Function)args[2];
    }
    // Reached only after every check passes, so on this path the wearable instance always receives
    // a non-null capability and listener.
    KonyWearable.getInstance().addCapabilityListener(capability, listener, optionalCallback);
  }
  
  /**
   * Public entry that takes a required listener Function at index 0 and an optional error callback
   * at index 1. The array must still contain two entries. For example, {fn, nil} registers fn with
   * a null error callback, while {fn} fails with code 100.
   */
  public void addForegroundDataItemListener(Object[] args)
  {
    if ((args == null) || (args.length < 2)) {
      throw new LuaError(100, StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa086880e), (char) (XorKeyProviderC.getKey() ^ 0x3fb23232), (char) (XorKeyProviderB.getKey() ^ 0xa086883e)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4d0), (char) (0xa086883e ^ XorKeyProviderB.getKey())));
    }
    Function errorCallback = null;
    if ((args[0] == LuaNil.nil) || (args[0] == null)) {
      throw new LuaError(101, StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa0868845), (char) (XorKeyProviderD.getKey() ^ 0xb718d457), (char) (0xa086883e ^ XorKeyProviderB.getKey())), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d43f), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b1)));
    }
    // A present but non-Function value is rejected here, after the nil check above, so both
    // failures use code 101.
    if (!(args[0] instanceof Function)) {
      throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b4c), (char) (XorKeyProviderD.getKey() ^ 0xb718d4af)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bb3), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)));
    }
    Function listener = (Function)args[0];
    // A nil second slot leaves errorCallback null. Any other value must be a Function; it is not
    // silently ignored.
    if ((args[1] != LuaNil.nil) && (args[1] != null)) {
      if (!(args[1] instanceof Function)) {
        throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderB.getKey() ^ 0xa08688a8), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)), StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d473), (char) (XorKeyProviderD.getKey() ^ 0xb718d4c0), (char) (XorKeyProviderB.getKey() ^ 0xa086883d)));
      }
      errorCallback = (Function)args[1];
    }
    // Listener and error callback are registered together in one call on the foreground-listener
    // singleton.
    KonyWearableForegroundListener.getInstance().addForegroundDataItemListenerAndErrorCallback(listener, errorCallback);
  }
  
  /**
   * Same argument rules as addForegroundDataItemListener, but forwards to the message variant on
   * the foreground-listener singleton.
   */
  public void addForegroundMessageListener(Object[] args)
  {
    if ((args == null) || (args.length < 2)) {
      throw new LuaError(100, StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4dc), (char) (XorKeyProviderB.getKey() ^ 0xa08688c7), (char) (0xaad33b28 ^ XorKeyProviderA.getKey())), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b97), (char) (XorKeyProviderA.getKey() ^ 0xaad33b20)));
    }
    Function errorCallback = null;
    if ((args[0] == LuaNil.nil) || (args[0] == null)) {
      throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232a7), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)), StringDecoder.decodeString("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bd5), (char) (XorKeyProviderC.getKey() ^ 0x3fb23276), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f)));
    }
    if (!(args[0] instanceof Function)) {
      throw new LuaError(101, StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa086886e), (char) (XorKeyProviderC.getKey() ^ 0x3fb23256), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b1)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232cc), (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)));
    }
    Function listener = (Function)args[0];
    // As in the data-item variant, nil means no error callback, and a non-Function value fails
    // with code 101.
    if ((args[1] != LuaNil.nil) && (args[1] != null)) {
      if (!(args[1] instanceof Function)) {
        throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d424), (char) (XorKeyProviderB.getKey() ^ 0xa086883f)), StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d485), (char) (XorKeyProviderB.getKey() ^ 0xa086887c), (char) (0xaad33b28 ^ XorKeyProviderA.getKey())));
      }
      errorCallback = (Function)args[1];
    }
    KonyWearableForegroundListener.getInstance().addForegroundMessageListenerAndErrorCallback(listener, errorCallback);
  }
  
  /**
   * Needs a capability value and a callback, and both are required. The callback's nil check
   * throws, unlike addCapabilityListener2, where the third slot may be nil.
   */
  private void getCapabilityAsync2(Object[] args)
  {
    if ((args == null) || (args.length < 2)) {
      throw new LuaError(100, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2329a), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)), StringDecoder.decodeString("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b1c), (char) (XorKeyProviderB.getKey() ^ 0xa086883c), (char) (XorKeyProviderB.getKey() ^ 0xa086883d)));
    }
    if ((args[0] == LuaNil.nil) || (args[0] == null)) {
      throw new LuaError(101, StringDecoder.decodeString("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bf1), (char) (XorKeyProviderC.getKey() ^ 0x3fb23241), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d46a), (char) (XorKeyProviderB.getKey() ^ 0xa0868832)));
    }
    // Same conversion and null check as the other capability handlers. The result is cast to
    // String without a further type test.
    Object convertedValue = CommonUtil.getConvertedParamValue(args[0], 2);
    if (convertedValue == null) {
      throw new LuaError(101, StringDecoder.decodeString("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b22), (char) (XorKeyProviderA.getKey() ^ 0xaad33bce), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)), StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa0868873), (char) (XorKeyProviderD.getKey() ^ 0xb718d4f3), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c)));
    }
    String capability = (String)convertedValue;
    if ((args[1] == LuaNil.nil) || (args[1] == null)) {
      throw new LuaError(101, StringDecoder.decodeString("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b6b), (char) (XorKeyProviderA.getKey() ^ 0xaad33b76), (char) (XorKeyProviderB.getKey() ^ 0xa0868838)), StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23271), (char) (XorKeyProviderC.getKey() ^ 0x3fb232a0), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)));
    }
    if (!(args[1] instanceof Function)) {
      throw new LuaError(101, StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23220), (char) (XorKeyProviderB.getKey() ^ 0xa08688c7), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2321b), (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)));
    }
    // The cast is safe to perform only because the instanceof check just above rejects anything
    // else.
    Function callback = (Function)args[1];
    // This handler returns nothing, so execute returns null to the script for this call.
    KonyWearable.getInstance().getCapabilityAsync(capability, callback);
  }
  
  /**
   * The only handler whose result goes back to the script: execute returns this array directly. It
   * takes no arguments and does no checks.
   */
  private Object[] getConnectedNodes2()
  {
    return KonyWearable.getInstance().getConnectedNodes();
  }
  
  /**
   * Takes a node identifier and an app identifier, each converted and cast to String, plus an
   * optional Function. All three slots must be present in the array, so the minimum length is
   * three.
   */
  private void openAppListingInPlayStoreOnRemoteDevice2(Object[] args)
  {
    if ((args == null) || (args.length < 3)) {
      throw new LuaError(100, StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d483), (char) (XorKeyProviderA.getKey() ^ 0xaad33baf), (char) (0xb718d4ac ^ XorKeyProviderD.getKey())), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b46), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2)));
    }
    Function callback = null;
    if ((args[0] == LuaNil.nil) || (args[0] == null)) {
      throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6), (char) (0xb718d4ac ^ XorKeyProviderD.getKey())), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderB.getKey() ^ 0xa086882f), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)));
    }
    // The first identifier is converted before the second slot is inspected, so a bad first value
    // is reported even if the second is also bad.
    Object convertedValue = CommonUtil.getConvertedParamValue(args[0], 2);
    if (convertedValue == null) {
      throw new LuaError(101, StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d42f), (char) (XorKeyProviderC.getKey() ^ 0x3fb232c0), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderB.getKey() ^ 0xa08688ce), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7)));
    }
    String nodeId = (String)convertedValue;
    if ((args[1] == LuaNil.nil) || (args[1] == null)) {
      throw new LuaError(101, StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa0868815), (char) (XorKeyProviderD.getKey() ^ 0xb718d40b), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)), StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa086884a), (char) (XorKeyProviderA.getKey() ^ 0xaad33baa), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)));
    }
    // The second string goes through the same conversion and null check as the first, with its own
    // error messages.
    Object convertedValue1 = CommonUtil.getConvertedParamValue(args[1], 2);
    if (convertedValue1 == null) {
      throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d42f), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d45c), (char) (XorKeyProviderB.getKey() ^ 0xa086883d)));
    }
    String appIdentifier = (String)convertedValue1;
    // A nil third slot leaves callback null. A non-Function value there fails with code 101.
    if ((args[2] != LuaNil.nil) && (args[2] != null)) {
      if (!(args[2] instanceof Function)) {
        throw new LuaError(101, StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d432), (char) (XorKeyProviderB.getKey() ^ 0xa0868857), (char) (0xb718d4ac ^ XorKeyProviderD.getKey())), StringDecoder.decodeString("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b38), (char) (XorKeyProviderA.getKey() ^ 0xaad33bc2), (char) (XorKeyProviderD.getKey() ^ 0xb718d4af)));
      }
      callback = (Function)args[2];
    }
    KonyWearable.getInstance().openAppListingInPlayStoreOnRemoteDevice(nodeId, appIdentifier, callback);
  }
  
  /**
   * Checks a path, an optional non-empty data table, an optional callback and an optional options
   * table, then forwards all four, passing absent ones as null. For example, {path, nil, nil} is
   * forwarded as (path, null, null, null), while {path, emptyTable, nil} is rejected because its
   * map has size zero.
   */
  private void putDataItem2(Object[] args)
  {
    if ((args == null) || (args.length < 3)) {
      throw new LuaError(100, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderB.getKey() ^ 0xa086886c), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a2)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2324a), (char) (XorKeyProviderB.getKey() ^ 0xa0868839)));
    }
    if ((args[0] == LuaNil.nil) || (args[0] == null)) {
      throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23235), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d407), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)));
    }
    // The path is converted and null-checked like the other string arguments before the prefix
    // test can run on it.
    Object convertedValue = CommonUtil.getConvertedParamValue(args[0], 2);
    if (convertedValue == null) {
      throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f), (char) (XorKeyProviderB.getKey() ^ 0xa0868832)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderB.getKey() ^ 0xa08688a8), (char) (XorKeyProviderB.getKey() ^ 0xa086883f)));
    }
    String path = (String)convertedValue;
    // The path must start with a fixed prefix, decoded at each call. A converted value without it
    // fails with code 101 before the other arguments are examined.
    if (!path.startsWith(StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d43f), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)))) {
      throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bb0), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33be7), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)));
    }
    // Stays null unless a fourth slot is present and holds a table.
    LuaTable options = null;
    LuaTable dataTable;
    if ((args[1] != LuaNil.nil) && (args[1] != null)) {
      if (!(args[1] instanceof LuaTable)) {
        throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d451), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)), StringDecoder.decodeString("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bfa), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b), (char) (XorKeyProviderB.getKey() ^ 0xa086883a)));
      }
      dataTable = (LuaTable)args[1];
      // An empty table is invalid even though leaving the table out entirely is allowed. The
      // emptiness test uses the size of the table's map field.
      if (dataTable.map.size() == 0) {
        throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232ad), (char) (XorKeyProviderB.getKey() ^ 0xa086883e)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232ff), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)));
      }
    } else {
      dataTable = null;
    }
    Function callback;
    // The callback is optional: nil or null gives a null callback, and anything other than a
    // Function fails.
    if ((args[2] != LuaNil.nil) && (args[2] != null)) {
      if (!(args[2] instanceof Function)) {
        throw new LuaError(101, StringDecoder.decodeString("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b44), (char) (XorKeyProviderB.getKey() ^ 0xa086883a), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b)), StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa0868891), (char) (XorKeyProviderD.getKey() ^ 0xb718d40f), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab)));
      }
      callback = (Function)args[2];
    } else {
      callback = null;
    }
    // The options slot is read only when the array has a fourth element, so callers may leave it
    // out entirely. The first three slots must still exist.
    if ((args.length > 3) && (args[3] != LuaNil.nil) && (args[3] != null)) {
      if (!(args[3] instanceof LuaTable)) {
        throw new LuaError(101, StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa0868813), (char) (XorKeyProviderB.getKey() ^ 0xa086882d), (char) (XorKeyProviderD.getKey() ^ 0xb718d4af)), StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa086884f), (char) (XorKeyProviderC.getKey() ^ 0x3fb2326e), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)));
      }
      options = (LuaTable)args[3];
    }
    // Every argument has been checked or defaulted to null by this point, and the path is known to
    // carry the required prefix.
    KonyWearable.getInstance().putDataItem(path, dataTable, callback, options);
  }
  
  /**
   * Needs a single capability value, converted and cast to String as in addCapabilityListener2. No
   * listener argument is read, so only a one-element array is required.
   */
  private void removeCapabilityListener2(Object[] args)
  {
    if ((args == null) || (args.length < 1)) {
      throw new LuaError(100, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderB.getKey() ^ 0xa0868842), (char) (XorKeyProviderB.getKey() ^ 0xa086883a)), StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d456), (char) (XorKeyProviderC.getKey() ^ 0x3fb23256), (char) (XorKeyProviderB.getKey() ^ 0xa086883f)));
    }
    if ((args[0] == LuaNil.nil) || (args[0] == null)) {
      throw new LuaError(101, StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2328e), (char) (XorKeyProviderD.getKey() ^ 0xb718d47d), (char) (XorKeyProviderB.getKey() ^ 0xa0868838)), StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232ab), (char) (XorKeyProviderB.getKey() ^ 0xa08688a3), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)));
    }
    // A null conversion result fails with code 101 before the wearable instance is called.
    Object convertedValue = CommonUtil.getConvertedParamValue(args[0], 2);
    if (convertedValue == null) {
      throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2321d), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d49d), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c)));
    }
    String capability = (String)convertedValue;
    KonyWearable.getInstance().removeCapabilityListener(capability);
  }
  
  /**
   * Takes no arguments. execute calls it without passing args, so any values the script supplies
   * are ignored.
   */
  public void removeForegroundDataItemListener()
  {
    KonyWearableForegroundListener.getInstance().removeForegroundDataItemListener();
  }
  
  /**
   * Message counterpart of removeForegroundDataItemListener. It also ignores any script arguments
   * because execute passes none.
   */
  public void removeForegroundMessageListener()
  {
    KonyWearableForegroundListener.getInstance().removeForegroundMessageListener();
  }
  
  /**
   * Same layout as putDataItem2: a prefixed path, a payload, an optional callback, and an optional
   * fourth-slot options table. The payload may be absent, in which case null is forwarded, and no
   * emptiness check applies to it.
   */
  private void sendMessage2(Object[] args)
  {
    if ((args == null) || (args.length < 3)) {
      throw new LuaError(100, StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2327d), (char) (XorKeyProviderB.getKey() ^ 0xa0868846), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)), StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d450), (char) (XorKeyProviderB.getKey() ^ 0xa0868827), (char) (0xb718d4ae ^ XorKeyProviderD.getKey())));
    }
    if ((args[0] == LuaNil.nil) || (args[0] == null)) {
      throw new LuaError(101, StringDecoder.decodeString("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b59), (char) (XorKeyProviderD.getKey() ^ 0xb718d459), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b)), StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d417), (char) (XorKeyProviderC.getKey() ^ 0x3fb23201), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d)));
    }
    // The path follows the same conversion, null check and cast as in putDataItem2.
    Object convertedValue = CommonUtil.getConvertedParamValue(args[0], 2);
    if (convertedValue == null) {
      throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderB.getKey() ^ 0xa08688ff), (char) (XorKeyProviderB.getKey() ^ 0xa086883c)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4d2), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b)));
    }
    String path = (String)convertedValue;
    // Prefix check on the path, decoded at each call from its own constants. A path without the
    // prefix fails with code 101.
    if (!path.startsWith(StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d47b), (char) (0xaad33b2b ^ XorKeyProviderA.getKey())))) {
      throw new LuaError(101, StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232e7), (char) (XorKeyProviderC.getKey() ^ 0x3fb232d0), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d42d), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)));
    }
    LuaTable options = null;
    Object message;
    if ((args[1] != LuaNil.nil) && (args[1] != null)) {
      // the payload may be text or raw bytes
      if ((!(args[1] instanceof String)) && (!(args[1] instanceof RawBytes))) {
        throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b3f), (char) (XorKeyProviderB.getKey() ^ 0xa086883f)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33be9), (char) (XorKeyProviderB.getKey() ^ 0xa0868838)));
      }
      // Forwarded as the original object without conversion, so the receiver gets a String, a
      // RawBytes, or null from the branch below.
      message = args[1];
    } else {
      message = null;
    }
    Function callback;
    // Optional callback with the same nil-or-Function rule as the other handlers.
    if ((args[2] != LuaNil.nil) && (args[2] != null)) {
      if (!(args[2] instanceof Function)) {
        throw new LuaError(101, StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d45e), (char) (XorKeyProviderA.getKey() ^ 0xaad33b17), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab)), StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d417), (char) (XorKeyProviderB.getKey() ^ 0xa086885e), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab)));
      }
      callback = (Function)args[2];
    } else {
      callback = null;
    }
    // As in putDataItem2, the options slot is read only if the array is longer than three.
    if ((args.length > 3) && (args[3] != LuaNil.nil) && (args[3] != null)) {
      if (!(args[3] instanceof LuaTable)) {
        throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac)), StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2323f), (char) (XorKeyProviderD.getKey() ^ 0xb718d454), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)));
      }
      options = (LuaTable)args[3];
    }
    // path is non-null here. message, callback and options may each be null when the script left
    // them out.
    KonyWearable.getInstance().sendMessage(path, message, callback, options);
  }
  
  /**
   * Unlike the other handlers, a nil first argument is valid: it is forwarded as null. The setter
   * is static on the listener service, so no instance is involved.
   */
  private void setDataItemListener(Object[] args)
  {
    if ((args == null) || (args.length < 1)) {
      throw new LuaError(100, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b1b), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4b4), (char) (XorKeyProviderC.getKey() ^ 0x3fb232bb)));
    }
    Function listener = null;
    // Only a present, non-Function value is an error. nil and null both lead to a null listener.
    if ((args[0] != LuaNil.nil) && (args[0] != null)) {
      if (!(args[0] instanceof Function)) {
        throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b94), (char) (XorKeyProviderC.getKey() ^ 0x3fb232ba)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232f9), (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)));
      }
      listener = (Function)args[0];
    }
    // Receives either the script Function or null, never any other type.
    KonyWearableListenerService.setDataItemListener(listener);
  }
  
  /**
   * Same rules as setDataItemListener: a one-element array whose entry is nil or a Function,
   * forwarded to the static message setter.
   */
  private void setMessageItemListener(Object[] args)
  {
    if ((args == null) || (args.length < 1)) {
      throw new LuaError(100, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23274), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a3)), StringDecoder.decodeStringAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33ba0), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f)));
    }
    Function listener = null;
    if ((args[0] != LuaNil.nil) && (args[0] != null)) {
      if (!(args[0] instanceof Function)) {
        throw new LuaError(101, StringDecoder.decodeStringAlt("", (char) (XorKeyProviderB.getKey() ^ 0xa086887d), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2)), StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4b9), (char) (XorKeyProviderA.getKey() ^ 0xaad33b25), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)));
      }
      listener = (Function)args[0];
    }
    // As with the data-item setter, a nil argument reaches the service as null.
    KonyWearableListenerService.setMessageItemListener(listener);
  }
  
  // Dispatches on the interned method name by reference comparison.
  @Override
  public Object[] execute(String methodName, Object[] args)
  {
    // Interning gives the canonical instance for this text. The == checks below therefore match
    // only when a decoded string is that same canonical instance. A null methodName throws
    // NullPointerException here.
    String name = methodName.intern();
    // Each candidate name is decoded again on every comparison, and the branches are tried in
    // order until one matches. Later names cost more decoding work.
    if (name == StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4f4), (char) (XorKeyProviderC.getKey() ^ 0x3fb232ef), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)))
    {
      putDataItem2(args);
    }
    else if (name == StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d467), (char) (XorKeyProviderA.getKey() ^ 0xaad33bd2), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)))
    {
      addForegroundDataItemListener(args);
    }
    else if (name == StringDecoder.decodeStringAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bf8), (char) (XorKeyProviderB.getKey() ^ 0xa086883c)))
    {
      setDataItemListener(args);
    }
    else if (name == StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4e6), (char) (XorKeyProviderA.getKey() ^ 0xaad33ba2), (char) (0x3fb232b6 ^ XorKeyProviderC.getKey())))
    {
      removeForegroundDataItemListener();
    }
    else if (name == StringDecoder.decodeStringAlt("", (char) (XorKeyProviderB.getKey() ^ 0xa08688f4), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)))
    {
      sendMessage2(args);
    }
    else if (name == StringDecoder.decodeString("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b32), (char) (XorKeyProviderC.getKey() ^ 0x3fb232ee), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7)))
    {
      addForegroundMessageListener(args);
    }
    else if (name == StringDecoder.decodeString("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4b6), (char) (XorKeyProviderC.getKey() ^ 0x3fb232e4), (char) (0xa086883c ^ XorKeyProviderB.getKey())))
    {
      setMessageItemListener(args);
    }
    else if (name == StringDecoder.decodeStringAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bc9), (char) (XorKeyProviderB.getKey() ^ 0xa086883f)))
    {
      removeForegroundMessageListener();
    }
    else if (name == StringDecoder.decodeStringAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b44), (char) (XorKeyProviderB.getKey() ^ 0xa0868833)))
    {
      // The only branch that returns early. Every other handler returns void, and control falls
      // through to return null.
      return getConnectedNodes2();
    }
    else if (name == StringDecoder.decodeStringAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4e3), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)))
    {
      addCapabilityListener2(args);
    }
    else if (name == StringDecoder.decodeString("", (char) (XorKeyProviderB.getKey() ^ 0xa08688b6), (char) (XorKeyProviderD.getKey() ^ 0xb718d415), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2)))
    {
      removeCapabilityListener2(args);
    }
    else if (name == StringDecoder.decodeString("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2320f), (char) (XorKeyProviderB.getKey() ^ 0xa086882b), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b)))
    {
      getCapabilityAsync2(args);
    }
    else if (name == StringDecoder.decodeStringAlt("", (char) (XorKeyProviderB.getKey() ^ 0xa08688a5), (char) (XorKeyProviderC.getKey() ^ 0x3fb232bb)))
    {
      openAppListingInPlayStoreOnRemoteDevice2(args);
    }
    // Reached after a void handler and also when no name matches, so an unknown method name is
    // ignored without raising an error.
    return null;
  }
  
  /**
   * Returns null, so this library reports no namespace to whatever reads getNameSpace.
   */
  @Override
  public String getNameSpace()
  {
    return null;
  }
}
