/*
 * Bridges script calls to a KonyHttpRequestURLConnection. createInstance builds one connection per
 * script object, and execute maps a method name to one of eight private helpers. Each helper reads
 * a positional argument array whose first slot holds the connection. A required slot that is Java
 * null or LuaNil.nil makes the helper return quietly, or yield null, instead of failing. Before
 * each dispatch, execute invokes a static method found by reflection. Only the two header lookups
 * put a value in the returned array, and every throwable leaves through sneakyThrow unchanged.
 */
package com.solvavo.js.api;

import com.solvavo.api.net.KonyHttpRequestURLConnection;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSHttpRequestLib extends JSLibrary
{
  // Loads a class by name before the constants are built; a missing class is ignored.
  static
  {
    try {
      Class.forName("");
    } catch (NoClassDefFoundError | ClassNotFoundException e) {
    }
  }

  /**
   * All of these constants are built by StringDecoder from values returned by the key providers
   * when the class initializes. Java runs static initializers in textual order, so the static
   * block above runs before any of them.
   */
  public static final String TAG = StringDecoder.decode("", (char)(XorKeyProviderC.getKeyC() ^ 0x3fb232a9), (char)(XorKeyProviderD.getKeyD() ^ 0xb718d4a3));
  public static final String OPEN = StringDecoder.decode3("", (char)(XorKeyProviderD.getKeyD() ^ 0xb718d4b7), (char)(XorKeyProviderC.getKeyC() ^ 0x3fb23231), (char)(XorKeyProviderA.getKeyA() ^ 0xaad33b2b));
  public static final String SET_REQ_HEADER = StringDecoder.decode("", (char)(XorKeyProviderA.getKeyA() ^ 0xaad33b1b), (char)(XorKeyProviderA.getKeyA() ^ 0xaad33b28));
  public static final String SEND = StringDecoder.decode3("", (char)(XorKeyProviderB.getKeyB() ^ 0xa0868895), (char)(XorKeyProviderC.getKeyC() ^ 0x3fb232d8), (char)(XorKeyProviderD.getKeyD() ^ 0xb718d4ae));
  public static final String ABORT = StringDecoder.decode3("", (char)(XorKeyProviderD.getKeyD() ^ 0xb718d43e), (char)(XorKeyProviderC.getKeyC() ^ 0x3fb23233), (char)(XorKeyProviderB.getKeyB() ^ 0xa0868838));
  public static final String GET_RESPONSE_HEADER = StringDecoder.decode("", (char)(XorKeyProviderA.getKeyA() ^ 0xaad33b76), (char)(XorKeyProviderD.getKeyD() ^ 0xb718d4ad));
  public static final String GET_ALL_RESPONSE_HEADERS = StringDecoder.decode("", (char)(XorKeyProviderD.getKeyD() ^ 0xb718d476), (char)(XorKeyProviderC.getKeyC() ^ 0x3fb232bb));
  public static final String XML_HTTP_EVENT_LISTNER = StringDecoder.decode("", (char)(XorKeyProviderA.getKeyA() ^ 0xaad33b0b), (char)(XorKeyProviderA.getKeyA() ^ 0xaad33b21));
  public static final String XML_HTTP_REMOVE_EVENT_LISTNER = StringDecoder.decode("", (char)(XorKeyProviderD.getKeyD() ^ 0xb718d4b4), (char)(XorKeyProviderC.getKeyC() ^ 0x3fb232b5));
  /**
   * getMethods returns this array itself, not a copy, so a caller that changes an entry changes
   * what every later caller sees.
   */
  public static final String methods[] = { StringDecoder.decode("", (char)(XorKeyProviderC.getKeyC() ^ 0x3fb2323c), (char)(XorKeyProviderA.getKeyA() ^ 0xaad33b2a)), StringDecoder.decode3("", (char)(XorKeyProviderC.getKeyC() ^ 0x3fb232fd), (char)(XorKeyProviderD.getKeyD() ^ 0xb718d4a1), (char)(XorKeyProviderB.getKeyB() ^ 0xa086883e)), StringDecoder.decode("", (char)(XorKeyProviderB.getKeyB() ^ 0xa08688e1), (char)(XorKeyProviderC.getKeyC() ^ 0x3fb232b4)), StringDecoder.decode("", (char)(XorKeyProviderC.getKeyC() ^ 0x3fb232cd), (char)(XorKeyProviderA.getKeyA() ^ 0xaad33b2c)), StringDecoder.decode("", (char)(XorKeyProviderA.getKeyA() ^ 0xaad33b7c), (char)(XorKeyProviderB.getKeyB() ^ 0xa0868832)), StringDecoder.decode3("", (char)(XorKeyProviderA.getKeyA() ^ 0xaad33b16), (char)(XorKeyProviderD.getKeyD() ^ 0xb718d423), (char)(XorKeyProviderB.getKeyB() ^ 0xa0868839)), StringDecoder.decode("", (char)(XorKeyProviderD.getKeyD() ^ 0xb718d4e4), (char)(XorKeyProviderC.getKeyC() ^ 0x3fb232b7)), StringDecoder.decode3("", (char)(XorKeyProviderD.getKeyD() ^ 0xb718d4d5), (char)(XorKeyProviderA.getKeyA() ^ 0xaad33bf8), (char)(XorKeyProviderB.getKeyB() ^ 0xa0868839)) };

  /**
   * Slots 0 to 2 are read with no length check, so an array shorter than three throws
   * ArrayIndexOutOfBoundsException. A present value of the wrong type throws ClassCastException.
   * For example, {conn, nil, "u"} opens with the default method, url "u", async true and no
   * credentials.
   */
  private void openConnection(Object[] args)
    throws Exception
  {
    if ((args[0] == null) || (args[0] == LuaNil.nil)) {
      return;
    }
    // This decoded default is used whenever the second slot is null or nil.
    String requestMethod = StringDecoder.decode3("", (char)(XorKeyProviderC.getKeyC() ^ 0x3fb232d6), (char)(XorKeyProviderB.getKeyB() ^ 0xa086884a), (char)(XorKeyProviderA.getKeyA() ^ 0xaad33b2e));
    if ((args[1] != null) && (args[1] != LuaNil.nil))
    {
      requestMethod = (String)args[1];

    }
    String url = null;
    // If url stays null, it is still passed on to open.
    if ((args[2] != null) && (args[2] != LuaNil.nil))
    {
      url = (String)args[2];

    }
    // Async defaults to true when the fourth slot is absent, null or nil. A value that is present
    // must be a Boolean.
    Boolean async = Boolean.valueOf(true);
    if ((args.length > 3) && (args[3] != null) && (args[3] != LuaNil.nil))
    {
      async = (Boolean)args[3];

    }
    String user = null;
    // User and password are optional trailing slots, so their index is checked against the array
    // length before they are read.
    if (args.length > 4) {
      if ((args[4] != null) && (args[4] != LuaNil.nil))
      {
        user = (String)args[4];

      }

    }
    String password = null;
    if (args.length > 5) {
      if ((args[5] != null) && (args[5] != LuaNil.nil))
      {
        password = (String)args[5];
      }

    }
    ((KonyHttpRequestURLConnection)args[0]).open(requestMethod, url, async.booleanValue(), user, password);

  }

  private void setRequestHeader(Object[] args)
    throws Exception
  {
    // A header is set only when connection, name and value are all present. If any one is missing,
    // nothing is set and no error is raised.
    if ((args[0] == null) || (args[0] == LuaNil.nil) || (args[1] == null) || (args[1] == LuaNil.nil) || (args[2] == null) || (args[2] == LuaNil.nil)) {
      return;
    }
    ((KonyHttpRequestURLConnection)args[0]).setHeaderInfo((String)args[1], (String)args[2]);

  }

  private void sendRequest(Object[] args)
    throws Exception
  {
    if ((args[0] == null) || (args[0] == LuaNil.nil)) {
      return;
    }
    // The body is optional. With only the connection given, null is sent. A LuaNil.nil in the
    // second slot is passed on as it is, not turned into null.
    if (args.length > 1) {
      ((KonyHttpRequestURLConnection)args[0]).send(args[1]);
    } else {
      ((KonyHttpRequestURLConnection)args[0]).send(null);
    }

  }

  private void abortRequest(Object[] args)
    throws Exception
  {
    if ((args[0] == null) || (args[0] == LuaNil.nil)) {
      return;
    }
    ((KonyHttpRequestURLConnection)args[0]).abortAsynchronously();

  }

  private String fetchResponseHeader(Object[] args)
    throws Exception
  {
    // A missing connection or header name gives null, which execute still wraps in a one-element
    // array.
    if ((args[0] == null) || (args[0] == LuaNil.nil) || (args[1] == null) || (args[1] == LuaNil.nil)) {
      return null;
    }
    return ((KonyHttpRequestURLConnection)args[0]).getResponseHeader((String)args[1]);
  }

  private LuaTable fetchAllResponseHeaders(Object[] args)
    throws Exception
  {
    if ((args[0] == null) || (args[0] == LuaNil.nil)) {
      return null;
    }
    // A missing connection gives null here, and execute wraps it in a one-element array.
    return ((KonyHttpRequestURLConnection)args[0]).getAllResponseHeaders();
  }

  private void registerEventListener(Object[] args)
    throws Exception
  {
    if ((args[0] == null) || (args[0] == LuaNil.nil) || (args[1] == null) || (args[1] == LuaNil.nil) || (args[2] == null) || (args[2] == LuaNil.nil)) {
      return;
    }
    ((KonyHttpRequestURLConnection)args[0]).addEventListener((String)args[1], args[2]);

  }

  /**
   * Unlike registerEventListener, this casts the third slot to String, and it declares no checked
   * exceptions.
   */
  private void unregisterEventListener(Object[] args)
  {
    if ((args[0] == null) || (args[0] == LuaNil.nil) || (args[1] == null) || (args[1] == LuaNil.nil) || (args[2] == null) || (args[2] == LuaNil.nil)) {
      return;
    }
    ((KonyHttpRequestURLConnection)args[0]).removeEventListener((String)args[1], (String)args[2]);
  }

  @Override
  public Object createInstance(Object[] args, long handle)
  {
    // The whole argument array and the handle go to the connection constructor unchanged.
    return new KonyHttpRequestURLConnection(args, handle);
  }

  @Override
  public Object[] execute(String methodName, Object[] args)
    throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException
  {
    try {
      // Runs a no-argument static method, looked up by name, before every dispatch.
      Method checkMethod = Class.forName(StringDecoder.decode3("", (char)(XorKeyProviderD.getKeyD() ^ 0xb718d4bf), (char)(XorKeyProviderB.getKeyB() ^ 0xa086883a), (char)(XorKeyProviderA.getKeyA() ^ 0xaad33b2e))).getMethod(StringDecoder.decode3("", (char)(XorKeyProviderB.getKeyB() ^ 0xa086885f), (char)(XorKeyProviderA.getKeyA() ^ 0xaad33b4b), (char)(XorKeyProviderB.getKeyB() ^ 0xa0868839)), new Class[0]);
      try {
        checkMethod.invoke(null, new Object[0]);
      } catch (InvocationTargetException e) {
        // Unwrapping passes the invoked method's own exception to the outer catch, so it surfaces
        // instead of the reflection wrapper.
        throw e.getCause();
      }
      Object[] result = null;
      // Interning gives methodName its canonical instance, so the == tests below can hold. Each
      // test matches only when the decoded name is that same instance. A null methodName throws
      // NullPointerException, which the outer catch rethrows.
      methodName = methodName.intern();
      if (methodName == StringDecoder.decode3("", (char)(XorKeyProviderC.getKeyC() ^ 0x3fb2321e), (char)(XorKeyProviderC.getKeyC() ^ 0x3fb232ce), (char)(XorKeyProviderC.getKeyC() ^ 0x3fb232b3))) {
        openConnection(args);
      } else if (methodName == StringDecoder.decode("", (char)(XorKeyProviderB.getKeyB() ^ 0xa0868867), (char)(XorKeyProviderB.getKeyB() ^ 0xa0868838))) {
        setRequestHeader(args);
      } else if (methodName == StringDecoder.decode3("", (char)(XorKeyProviderB.getKeyB() ^ 0xa08688e9), (char)(XorKeyProviderC.getKeyC() ^ 0x3fb23203), (char)(XorKeyProviderD.getKeyD() ^ 0xb718d4aa))) {
        sendRequest(args);
      } else if (methodName == StringDecoder.decode("", (char)(XorKeyProviderC.getKeyC() ^ 0x3fb2328f), (char)(XorKeyProviderC.getKeyC() ^ 0x3fb232b0))) {
        abortRequest(args);
      } else if (methodName == StringDecoder.decode("", (char)(XorKeyProviderD.getKeyD() ^ 0xb718d43b), (char)(XorKeyProviderA.getKeyA() ^ 0xaad33b2c))) {
        result = new Object[] { fetchResponseHeader(args) };
      } else if (methodName == StringDecoder.decode("", (char)(XorKeyProviderB.getKeyB() ^ 0xa086881a), (char)(0xaad33b2e ^ XorKeyProviderA.getKeyA()))) {
        result = new Object[] { fetchAllResponseHeaders(args) };
      } else if (methodName == StringDecoder.decode3("", (char)(XorKeyProviderC.getKeyC() ^ 0x3fb232b1), (char)(XorKeyProviderA.getKeyA() ^ 0xaad33b5e), (char)(XorKeyProviderA.getKeyA() ^ 0xaad33b2b))) {
        registerEventListener(args);
      } else if (methodName == StringDecoder.decode3("", (char)(XorKeyProviderA.getKeyA() ^ 0xaad33b74), (char)(XorKeyProviderC.getKeyC() ^ 0x3fb2322c), (char)(0x3fb232b1 ^ XorKeyProviderC.getKeyC()))) {
        unregisterEventListener(args);
      } else {
        // An unmatched name raises LuaError with code 108. This happens after the check method has
        // already run.
        throw new LuaError(StringDecoder.decode("", (char)(XorKeyProviderB.getKeyB() ^ 0xa08688fd), (char)(XorKeyProviderB.getKeyB() ^ 0xa0868832)), 108);
      }
      // Result is still null for the six helpers that return nothing.
      return result;
    } catch (Throwable thrown) {
      // Any throwable is rethrown as it is, even one not listed in the throws clause. The throw
      // keyword here only lets the method end without a return statement, since sneakyThrow never
      // returns.
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public String[] getMethods()
  {
    return methods;
  }

  @Override
  public String getNameSpace()
  {
    // Null is returned as the namespace.
    return null;
  }

  // Rethrows any throwable, checked or not, without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
    throws T
  {
    // The cast to T is erased at run time, so the original object is thrown and callers catch it
    // by its real type.
    throw (T) thrown;
  }
}
