/*
 * Exposes a web widget's native operations (reload, navigation, history, loading data, running
 * scripts, reporting threats) to script code as named commands. execute interns the command name,
 * then either calls invokeWebCommand directly for six names or posts that call to the main thread
 * through KonyMain.runOnMainThread. invokeWebCommand treats args[0] as the target
 * CordovaWebWidget, picks a branch by comparing the name to decoded strings, and returns a result
 * array or null. Results pass through the shared lastResult field, which execute returns.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.CordovaWebWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSCordovaWebWidgetLib
  extends JSLibrary
{
  /**
   * Assigned once, in the static initializer below, from a decoded string.
   */
  public static final String TAG;
  
  static
  {
    try
    {
      // Any loading failure is swallowed so that class initialization still reaches the TAG
      // assignment.
      Class.forName("");
    }
    catch (NoClassDefFoundError | ClassNotFoundException e) {}
    TAG = StringDecoder.decodeWithTwoKeys("",
        (char) (XorKeyProviderB.key() ^ 0xa0868811),
        (char) (XorKeyProviderA.key() ^ 0xaad33b2a));
  }
  
  /**
   * Returns null for commands that produce no value and a one-element array for those that do.
   * Names are matched with ==, so a branch is taken only when name is the same String object as
   * its decoded constant; execute passes the interned name.
   */
  private Object[] invokeWebCommand(String name, Object[] args)
  {
    Object[] retValue = null;
    // Logged at level 0 before any argument check, so calls that exit early are still recorded.
    KonyApplication.getKonyLoggerInstance().log(0,
        StringDecoder.decodeWithThreeKeys("",
            (char) (XorKeyProviderB.key() ^ 0xa08688a1),
            (char) (XorKeyProviderC.key() ^ 0x3fb2324b),
            (char) (XorKeyProviderA.key() ^ 0xaad33b2a)),
        StringDecoder.decodeWithTwoKeys("",
            (char) (XorKeyProviderD.key() ^ 0xb718d4e0),
            (char) (XorKeyProviderA.key() ^ 0xaad33b2f)) + name);
    // Without a widget in args[0] no command runs and null is returned, whatever the name.
    if ((args == null) || (args.length == 0) || (args[0] == LuaNil.nil)) {
      return retValue;
    }
    if (name == StringDecoder.decodeWithThreeKeys("",
        (char) (XorKeyProviderA.key() ^ 0xaad33b85),
        (char) (XorKeyProviderD.key() ^ 0xb718d43f),
        (char) (XorKeyProviderA.key() ^ 0xaad33b2b)))
    {
      ((CordovaWebWidget)args[0]).reload();
    }
    else if (name == StringDecoder.decodeWithThreeKeys("",
        (char) (XorKeyProviderA.key() ^ 0xaad33b6c),
        (char) (XorKeyProviderA.key() ^ 0xaad33bba),
        (char) (XorKeyProviderC.key() ^ 0x3fb232b0)))
    {
      ((CordovaWebWidget)args[0]).goBack2();
    }
    else if (name == StringDecoder.decodeWithTwoKeys("",
        (char) (XorKeyProviderD.key() ^ 0xb718d478),
        (char) (XorKeyProviderA.key() ^ 0xaad33b20)))
    {
      ((CordovaWebWidget)args[0]).goForward();
    }
    else if (name == StringDecoder.decodeWithThreeKeys("",
        (char) (XorKeyProviderB.key() ^ 0xa08688ff),
        (char) (XorKeyProviderA.key() ^ 0xaad33b53),
        (char) (XorKeyProviderD.key() ^ 0xb718d4aa)))
    {
      // The widget's value is wrapped so the caller always receives an array of results.
      retValue = new Object[] {
        ((CordovaWebWidget)args[0]).getCanGoBackward() };
    }
    else if (name == StringDecoder.decodeWithTwoKeys("",
        (char) (XorKeyProviderA.key() ^ 0xaad33bf9),
        (char) (XorKeyProviderB.key() ^ 0xa0868833)))
    {
      retValue = new Object[] {
        ((CordovaWebWidget)args[0]).getCanGoForward() };
    }
    else if (name == StringDecoder.decodeWithThreeKeys("",
        (char) (XorKeyProviderB.key() ^ 0xa0868850),
        (char) (XorKeyProviderA.key() ^ 0xaad33be1),
        (char) (XorKeyProviderC.key() ^ 0x3fb232b4)))
    {
      ((CordovaWebWidget)args[0]).clearHistory();
    }
    else if (name == StringDecoder.decodeWithThreeKeys("",
        (char) (XorKeyProviderD.key() ^ 0xb718d493),
        (char) (XorKeyProviderB.key() ^ 0xa0868803),
        (char) (XorKeyProviderD.key() ^ 0xb718d4af)))
    {
      // This command needs at least a widget and a data argument; with fewer, it raises LuaError
      // code 101.
      if ((args == null) || (args.length <= 1)) {
        throw new LuaError(101,
            StringDecoder.decodeWithTwoKeys("",
                (char) (XorKeyProviderA.key() ^ 0xaad33b96),
                (char) (XorKeyProviderC.key() ^ 0x3fb232b7)),
            StringDecoder.decodeWithTwoKeys("",
                (char) (XorKeyProviderD.key() ^ 0xb718d426),
                (char) (0x3fb232b2 ^ XorKeyProviderC.key())));
      }
      // Data must be a String or RawBytes; any other type raises LuaError code 100.
      if (!(args[1] instanceof String)) {
        if (!(args[1] instanceof RawBytes)) {
          throw new LuaError(100,
              StringDecoder.decodeWithTwoKeys("",
                  (char) (XorKeyProviderD.key() ^ 0xb718d4ab),
                  (char) (XorKeyProviderB.key() ^ 0xa0868838)),
              StringDecoder.decodeWithThreeKeys("",
                  (char) (XorKeyProviderA.key() ^ 0xaad33b97),
                  (char) (XorKeyProviderA.key() ^ 0xaad33b17),
                  (char) (XorKeyProviderD.key() ^ 0xb718d4ac)));
        }
      }
      // The third argument is optional: with exactly two arguments table stays null, but if a
      // third is passed it must be a LuaTable or LuaError code 100 is raised.
      LuaTable table = null;
      if (args.length > 2) {
        if ((args[2] instanceof LuaTable)) {
          table = (LuaTable)args[2];
        } else {
          throw new LuaError(100,
              StringDecoder.decodeWithTwoKeys("",
                  (char) (XorKeyProviderB.key() ^ 0xa08688e6),
                  (char) (XorKeyProviderA.key() ^ 0xaad33b2a)),
              StringDecoder.decodeWithTwoKeys("",
                  (char) (XorKeyProviderA.key() ^ 0xaad33bb0),
                  (char) (0x3fb232b2 ^ XorKeyProviderC.key())));
        }
      }
      ((CordovaWebWidget)args[0]).loadData(args[1], table);
    }
    else if (name == StringDecoder.decodeWithThreeKeys("",
        (char) (XorKeyProviderD.key() ^ 0xb718d4b2),
        (char) (XorKeyProviderB.key() ^ 0xa0868835),
        (char) (0xaad33b2b ^ XorKeyProviderA.key())))
    {
      // The script is sent as args[1].toString(), so non-string arguments are turned into text
      // rather than rejected.
      retValue = new Object[] {
        ((CordovaWebWidget)args[0]).evaluateScript(args[1].toString()) };
    }
    else if (name == StringDecoder.decodeWithTwoKeys("",
        (char) (XorKeyProviderC.key() ^ 0x3fb232ff),
        (char) (XorKeyProviderD.key() ^ 0xb718d4a8)))
    {
      ((CordovaWebWidget)args[0]).evaluateScriptAsync(args[1].toString(), args[2]);
    }
    else if (name == StringDecoder.decodeWithThreeKeys("",
        (char) (XorKeyProviderB.key() ^ 0xa0868829),
        (char) (XorKeyProviderA.key() ^ 0xaad33b01),
        (char) (0xb718d4ac ^ XorKeyProviderD.key())))
    {
      // Requires exactly four arguments: widget, String, Double and a value that
      // CommonUtil.getStrictBooleanValue turns into a non-null Boolean. For example, {widget, "x",
      // 2.7, true} gives intFlag 2, because intValue truncates, and isBoolean true.
      int intFlag = 0;
      boolean isBoolean = false;
      // The conversion runs only when a fourth argument exists; otherwise b stays null and the
      // check below fails.
      Object b = (args.length > 3) ? CommonUtil.getStrictBooleanValue(args[3]) : null;
      if ((args != null) && (args.length == 4) && ((args[1] instanceof String)) && ((args[2] instanceof Double)) && (b != null))
      {
        isBoolean = ((Boolean)b).booleanValue();
        intFlag = ((Double)args[2]).intValue();
        ((CordovaWebWidget)args[0]).reportThreat((String)args[1], intFlag, isBoolean);
      }
      else
      {
        // Any mismatch in count or type raises the same LuaError with code 11001.
        throw new LuaError(StringDecoder.decodeWithThreeKeys("",
            (char) (XorKeyProviderC.key() ^ 0x3fb23272),
            (char) (XorKeyProviderB.key() ^ 0xa086880e),
            (char) (XorKeyProviderD.key() ^ 0xb718d4ae)), 11001);
      }
    }
    return retValue;
  }
  
  /**
   * Shared between execute and the posted Runnable; each command that runs overwrites it,
   * including with null.
   */
  private Object[] lastResult = null;
  
  /**
   * Interning first lets invokeWebCommand match names with ==, whatever String instance the caller
   * passed.
   */
  public Object[] execute(String name, Object[] args)
  {
    final String internedName = name.intern();
    // These commands run on the calling thread; all others are posted to the main thread.
    if ((internedName == StringDecoder.decodeWithTwoKeys("",
            (char) (XorKeyProviderD.key() ^ 0xb718d4c8),
            (char) (XorKeyProviderC.key() ^ 0x3fb232b7)))
        || (internedName == StringDecoder.decodeWithTwoKeys("",
            (char) (XorKeyProviderD.key() ^ 0xb718d46b),
            (char) (XorKeyProviderC.key() ^ 0x3fb232ba)))
        || (internedName == StringDecoder.decodeWithTwoKeys("",
            (char) (XorKeyProviderA.key() ^ 0xaad33b27),
            (char) (XorKeyProviderD.key() ^ 0xb718d4ab)))
        || (internedName == StringDecoder.decodeWithTwoKeys("",
            (char) (XorKeyProviderB.key() ^ 0xa0868866),
            (char) (XorKeyProviderB.key() ^ 0xa0868832)))
        || (internedName == StringDecoder.decodeWithThreeKeys("",
            (char) (XorKeyProviderB.key() ^ 0xa08688b3),
            (char) (XorKeyProviderA.key() ^ 0xaad33b9a),
            (char) (XorKeyProviderB.key() ^ 0xa086883b)))
        || (internedName == StringDecoder.decodeWithTwoKeys("",
            (char) (XorKeyProviderA.key() ^ 0xaad33b37),
            (char) (XorKeyProviderC.key() ^ 0x3fb232b1))))
    {
      // This runs on the calling thread, so lastResult is already set when it is returned below.
      this.lastResult = invokeWebCommand(internedName, args);
    }
    else
    {
      // The Runnable captures internedName and args, which stay effectively final, and writes its
      // result into the shared field.
      Runnable r = new Runnable()
      {
        public void run()
        {
          JSCordovaWebWidgetLib.this.lastResult = JSCordovaWebWidgetLib.this.invokeWebCommand(internedName, args);
        }
      };
      // execute returns whatever lastResult holds once runOnMainThread returns.
      KonyMain.runOnMainThread(r);
    }
    return this.lastResult;
  }
  
  /**
   * Returns the decoded namespace string, decoding it again on every call.
   */
  public String getNameSpace()
  {
    return StringDecoder.decodeWithThreeKeys("",
        (char) (XorKeyProviderC.key() ^ 0x3fb232df),
        (char) (XorKeyProviderD.key() ^ 0xb718d464),
        (char) (XorKeyProviderC.key() ^ 0x3fb232b6));
  }
}
