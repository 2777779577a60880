/*
 * Upload mirrors a script-side object whose event listeners the Java side tracks. It holds a
 * persistent handle taken from the VM, and a table from interned event names to the functions
 * registered for each name. Functions reach that table either directly through addEventListener,
 * or by assigning a property through setTable, which maps a known property name to its event name
 * first. Other code reads a name's list with getUploadListner, and should release the handle with
 * disposePersistantObject once the object is no longer used.
 */
package com.solvavo.api.net;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;

import static xorkeys.StringDecoder.decode;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class Upload
  extends KonyJSObject
{
  /**
   * Decoded once in the static initializer.
   */
  private static final String lookupKey;
  /**
   * Keys are interned names. A list may be left empty after removals, and the entry is never
   * deleted.
   */
  private Hashtable<String, ArrayList<Function>> listenersByEvent = new Hashtable<>();
  
  static
  {
    try
    {
      Class.forName("");
    }
    catch (NoClassDefFoundError | ClassNotFoundException localException) {}
    lookupKey = decode("", (char)(XorKeyProviderD.getKey() ^ 0xB718D4C3), (char)(XorKeyProviderD.getKey() ^ 0xB718D4AB));
  }
  
  public Upload(long paramLong)
  {
    // The long is handed to the VM, and the persistent handle it returns becomes this object's
    // jsObject.
    this.jsObject = KonyJSVM.createPersistent(paramLong);
  }
  
  public static Upload getInstanceObject()
  {
    // The VM builds the object from a decoded type name with no arguments, and the result is cast,
    // so a VM object of another type would throw ClassCastException here.
    return (Upload)KonyJSVM.createJSObject(decode("", (char)(XorKeyProviderA.getKey() ^ 0xAAD33B64), (char)(XorKeyProviderD.getKey() ^ 0xB718D4AA)), new Object[0]);
  }
  
  public static int getModulus()
  {
    return 2;
  }
  
  public static int getExpectedRemainder()
  {
    return 0;
  }
  
  public static int getIncrement()
  {
    return 1;
  }
  
  public static int getFactor()
  {
    return 57;
  }
  
  public void addEventListener(String paramString, Object paramObject)
  {
    // Non-function values are dropped without error, including null.
    if (!(paramObject instanceof Function)) {
      return;
    }
    // Interning is required because the name checks below compare by reference, so equal text must
    // share one instance. A null name throws NullPointerException here.
    paramString = paramString.intern();
    Function function = (Function)paramObject;
    // only known event names are accepted
    if ((paramString != decode("", (char)(XorKeyProviderB.getKey() ^ 0xA086883A), (char)(XorKeyProviderC.getKey() ^ 0x3FB23298), (char)(XorKeyProviderD.getKey() ^ 0xB718D4AE))) && (paramString != decode("", (char)(XorKeyProviderD.getKey() ^ 0xB718D4F8), (char)(XorKeyProviderD.getKey() ^ 0xB718D4A2))) && (paramString != decode("", (char)(XorKeyProviderB.getKey() ^ 0xA0868874), (char)(XorKeyProviderD.getKey() ^ 0xB718D4A1), (char)(XorKeyProviderB.getKey() ^ 0xA086883A))) && (paramString != decode("", (char)(XorKeyProviderB.getKey() ^ 0xA0868863), (char)(XorKeyProviderB.getKey() ^ 0xA086883D))) && (paramString != decode("", (char)(XorKeyProviderD.getKey() ^ 0xB718D40A), (char)(XorKeyProviderC.getKey() ^ 0x3FB232F2), (char)(XorKeyProviderD.getKey() ^ 0xB718D4AF))) && (paramString != decode("", (char)(XorKeyProviderA.getKey() ^ 0xAAD33B8B), (char)(XorKeyProviderA.getKey() ^ 0xAAD33BF7), (char)(XorKeyProviderD.getKey() ^ 0xB718D4A8)))) {
      // A name passes only if it matches one of the six names above or this seventh one. Anything
      // else returns without registering.
      if (paramString != decode("", (char)(XorKeyProviderA.getKey() ^ 0xAAD33BFA), (char)(XorKeyProviderA.getKey() ^ 0xAAD33BBB), (char)(XorKeyProviderB.getKey() ^ 0xA086883E))) {
        return;
      }
    }
    ArrayList<Function> localArrayList = this.listenersByEvent.get(paramString);
    if (localArrayList == null)
    {
      localArrayList = new ArrayList<>();
      this.listenersByEvent.put(paramString, localArrayList);
    }
    // No duplicate check: adding the same function twice stores it twice, so it appears twice in
    // the list that getUploadListner returns.
    localArrayList.add(function);
  }
  
  public void disposePersistantObject()
  {
    // Zero marks a released handle, which makes a second call a no-op.
    if (this.jsObject == 0L) {
      return;
    }
    KonyJSVM.disposePersistent(this.jsObject);
    this.jsObject = 0L;
  }
  
  public ArrayList<Function> getUploadListner(String paramString)
  {
    // Returns the live list, or null when nothing was ever registered for the name. Changes made
    // through the list alter the registry itself.
    return this.listenersByEvent.get(paramString);
  }
  
  public void removeEventListener(String paramString, Object paramObject)
  {
    ArrayList<Function> localArrayList = this.listenersByEvent.get(paramString);
    if (localArrayList != null) {
      // ArrayList.remove uses equals and removes only the first match, so a function added twice
      // needs two calls.
      localArrayList.remove(paramObject);
    }
  }
  
  @Override
  public void setTable(Object paramObject1, Object paramObject2)
  {
    // The property is stored on the object first, so even names that are not event properties are
    // kept.
    super.setTable(paramObject1, paramObject2);
    // Keys must be strings; any other key throws ClassCastException after the store above.
    paramObject1 = ((String)paramObject1).intern();
    String str = decode("", (char)(XorKeyProviderA.getKey() ^ 0xAAD33BA7), (char)(XorKeyProviderC.getKey() ^ 0x3FB232BB));
    // map the property name to the event name it registers a listener for
    if (paramObject1 == str) {
      paramObject1 = decode("", (char)(XorKeyProviderC.getKey() ^ 0x3FB2321D), (char)(XorKeyProviderD.getKey() ^ 0xB718D4A2));
    } else if (paramObject1 == decode("", (char)(XorKeyProviderB.getKey() ^ 0xA086887D), (char)(XorKeyProviderC.getKey() ^ 0x3FB232B6))) {
      paramObject1 = decode("", (char)(XorKeyProviderD.getKey() ^ 0xB718D455), (char)(XorKeyProviderA.getKey() ^ 0xAAD33BC3), (char)(XorKeyProviderC.getKey() ^ 0x3FB232B6));
    } else if (paramObject1 == decode("", (char)(XorKeyProviderD.getKey() ^ 0xB718D4AF), (char)(XorKeyProviderD.getKey() ^ 0xB718D4AC))) {
      paramObject1 = decode("", (char)(XorKeyProviderD.getKey() ^ 0xB718D40A), (char)(XorKeyProviderD.getKey() ^ 0xB718D4A2));
    } else if (paramObject1 == decode("", (char)(XorKeyProviderB.getKey() ^ 0xA0868813), (char)(XorKeyProviderD.getKey() ^ 0xB718D4AF))) {
      paramObject1 = decode("", (char)(XorKeyProviderC.getKey() ^ 0x3FB23271), (char)(XorKeyProviderA.getKey() ^ 0xAAD33B21));
    } else if (paramObject1 == decode("", (char)(XorKeyProviderB.getKey() ^ 0xA08688BC), (char)(XorKeyProviderD.getKey() ^ 0xB718D4C8), (char)(XorKeyProviderC.getKey() ^ 0x3FB232B2))) {
      paramObject1 = decode("", (char)(XorKeyProviderA.getKey() ^ 0xAAD33B46), (char)(XorKeyProviderC.getKey() ^ 0x3FB232BB));
    } else if (paramObject1 == decode("", (char)(XorKeyProviderB.getKey() ^ 0xA08688B3), (char)(XorKeyProviderA.getKey() ^ 0xAAD33B6B), (char)(XorKeyProviderD.getKey() ^ 0xB718D4AE))) {
      paramObject1 = decode("", (char)(XorKeyProviderB.getKey() ^ 0xA0868827), (char)(XorKeyProviderD.getKey() ^ 0xB718D454), (char)(XorKeyProviderA.getKey() ^ 0xAAD33B2F));
    } else if (paramObject1 == decode("", (char)(XorKeyProviderD.getKey() ^ 0xB718D404), (char)(XorKeyProviderA.getKey() ^ 0xAAD33BC7), (char)(XorKeyProviderC.getKey() ^ 0x3FB232B3))) {
      paramObject1 = decode("", (char)(XorKeyProviderD.getKey() ^ 0xB718D42F), (char)(XorKeyProviderC.getKey() ^ 0x3FB232A7), (char)(XorKeyProviderD.getKey() ^ 0xB718D4AA));
    } else {
      if (paramObject1 != decode("", (char)(XorKeyProviderA.getKey() ^ 0xAAD33B18), (char)(XorKeyProviderC.getKey() ^ 0x3FB232B0))) {
        // Any other property ends here, stored but not registered.
        return;
      }
      paramObject1 = decode("", (char)(XorKeyProviderC.getKey() ^ 0x3FB2323A), (char)(XorKeyProviderC.getKey() ^ 0x3FB23270), (char)(XorKeyProviderD.getKey() ^ 0xB718D4AE));
    }
    // Each assignment appends rather than replaces: setting the same event property twice leaves
    // two listeners. A non-function value is stored as a property but registers nothing.
    addEventListener((String)paramObject1, paramObject2);
  }
}
