/*
 * Bridges a scripting runtime to RawBytes objects: createInstance builds a RawBytes from script
 * arguments, and execute runs a named operation on the RawBytes passed as the first argument.
 * Before it dispatches, execute reflectively calls a static no-argument method on a class it
 * resolves by name, then logs the requested method name. Dispatch compares the interned method
 * name by reference against decoded names and wraps a non-null result in a one-element array.
 * Names for the namespace and the method list are built from decoded character arguments rather
 * than stored as literals.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.libintf.JSLibrary;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSRawBytesLib extends JSLibrary {

    static {
        // Eager class load; a missing class is ignored.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException ignored) {
        }
    }

    /**
     * Decoded once during class initialisation, like the other constants below, so each holds one
     * fixed String for the life of the class.
     */
    private static final String NAMESPACE = 
        StringDecoder.decodeTwo("",(char)(XorKeyProviderC.nextKey()^0x3fb2328a),(char)(XorKeyProviderC.nextKey()^0x3fb232b7));
    private static final String JSCONST_CLASSNAME = 
        StringDecoder.decodeTwo("",(char)(XorKeyProviderB.nextKey()^0xa08688f9),(char)(XorKeyProviderB.nextKey()^0xa0868833));
    private static final String READFUNCTIONNAME = 
        StringDecoder.decodeThree("",(char)(XorKeyProviderA.nextKey()^0xaad33b25),(char)(XorKeyProviderC.nextKey()^0x3fb2322f),(char)(XorKeyProviderB.nextKey()^0xa086883c));
    private static final String WRITEFUNCTIONNAME = 
        StringDecoder.decodeTwo("",(char)(XorKeyProviderB.nextKey()^0xa08688b2),(char)(XorKeyProviderA.nextKey()^0xaad33b21));
    private static final String APPENDFUNCTIONNAME = 
        StringDecoder.decodeTwo("",(char)(XorKeyProviderB.nextKey()^0xa0868836),(char)(XorKeyProviderC.nextKey()^0x3fb232ba));
    private static final String GETRAWBYTESFUNCTIONNAME = 
        StringDecoder.decodeTwo("",(char)(XorKeyProviderA.nextKey()^0xaad33bdb),(char)(XorKeyProviderB.nextKey()^0xa086883f));
    
    /**
     * getMethods returns this array as it is, so callers receive the same array instance on every
     * call.
     */
    private static final String[] METHNAMES = {
        StringDecoder.decodeTwo("",(char)(XorKeyProviderC.nextKey()^0x3fb23271),(char)(XorKeyProviderB.nextKey()^0xa086883b)),
        StringDecoder.decodeTwo("",(char)(XorKeyProviderD.nextKey()^0xb718d4ab),(char)(XorKeyProviderD.nextKey()^0xb718d4aa))};

    public static int constantEightyTwo() {
        return 82;
    }

    public static int constantTwo() {
        return 2;
    }

    public static int constantZero() {
        return 0;
    }

    public static int constantOne() {
        return 1;
    }

    @Override
    public Object createInstance(Object[] args, long contextId) {
        // Picks the RawBytes constructor by argument count. With two or more arguments, the second
        // becomes an int and any further arguments are ignored.
        if (args.length > 1) {
            // A script number such as 3.9 arrives as a Double and intValue truncates it to 3,
            // while an Integer is unboxed. Any other type fails the cast with ClassCastException.
            return new RawBytes(args[0],(args[1] instanceof Double)?
                    ((Double)args[1]).intValue():(Integer)args[1],contextId);
        } else {
            // An empty args array also reaches this line and throws ArrayIndexOutOfBoundsException
            // at args[0].
            return new RawBytes(args[0],contextId);
        }
    }

    @Override
    public Object[] execute(String methodName, Object[] args)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException {
                // The class and method are resolved again on every execute call.
                // ClassNotFoundException and NoSuchMethodException propagate as declared.
                Class<?> cls =
                    Class.forName(StringDecoder.decodeThree("",(char)(XorKeyProviderB.nextKey()^0xa086881a),(char)(XorKeyProviderD.nextKey()^0xb718d4d4),(char)(XorKeyProviderA.nextKey()^0xaad33b2c)));
                Method m =
                    cls.getMethod(StringDecoder.decodeThree("",(char)(XorKeyProviderB.nextKey()^0xa0868890),(char)(XorKeyProviderB.nextKey()^0xa0868831),(char)(XorKeyProviderB.nextKey()^0xa086883a)), new Class[]{});

                try {
                    // The null receiver and empty argument array mean the resolved method is
                    // called as a static method with no arguments.
                    m.invoke(null, new Object[] {});
                } catch (InvocationTargetException e) {
                    // Unwraps the reflective wrapper so callers see the target method's own
                    // exception. The throw keyword tells the compiler this path ends, since
                    // sneakyThrow never returns.
                    throw sneakyThrow(e.getCause());
                }
                // Logs at level 1, using the decoded prefix followed by the requested methodName.
                KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeTwo("",(char)(XorKeyProviderD.nextKey()^0xb718d461),(char)(XorKeyProviderA.nextKey()^0xaad33b21)),StringDecoder.decodeThree("",(char)(XorKeyProviderC.nextKey()^0x3fb2323a),(char)(XorKeyProviderD.nextKey()^0xb718d4fd),(char)(XorKeyProviderB.nextKey()^0xa086883f))+methodName);
                // With no arguments or a null first argument, execute returns null early. A first
                // argument of another type fails the cast with ClassCastException.
                RawBytes classInstance = (RawBytes)((args.length >= 1)?args[0]:null);
                if (null == classInstance) 
                    return null;
    
                Object result = null;
                // intern returns the canonical instance, and the == tests below compare
                // references. A branch is taken only when its decoded name is that same instance.
                String name = methodName.intern();
                // Dispatch by identity against interned method names
                if (name == StringDecoder.decodeTwo("",(char)(XorKeyProviderA.nextKey()^0xaad33b63),(char)(XorKeyProviderD.nextKey()^0xb718d4ab))) {
                        result = classInstance.getText();
                        KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeThree("",(char)(XorKeyProviderB.nextKey()^0xa08688ea),(char)(XorKeyProviderC.nextKey()^0x3fb232fc),(char)(0xb718d4ac^XorKeyProviderD.nextKey())),StringDecoder.decodeTwo("",(char)(XorKeyProviderA.nextKey()^0xaad33b9a),(char)(0xaad33b2f^XorKeyProviderA.nextKey()))+methodName);
                } else if (name == StringDecoder.decodeTwo("",(char)(XorKeyProviderB.nextKey()^0xa0868887),(char)(XorKeyProviderC.nextKey()^0x3fb232b0))) {
                        result = classInstance.getLocation();
                        KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeTwo("",(char)(XorKeyProviderB.nextKey()^0xa08688e3),(char)(XorKeyProviderD.nextKey()^0xb718d4ae)),StringDecoder.decodeTwo("",(char)(XorKeyProviderD.nextKey()^0xb718d4c5),(char)(XorKeyProviderC.nextKey()^0x3fb232b2))+methodName);
                } else if (name == StringDecoder.decodeThree("",(char)(XorKeyProviderC.nextKey()^0x3fb23259),(char)(XorKeyProviderB.nextKey()^0xa08688c0),(char)(XorKeyProviderB.nextKey()^0xa0868839))) {
                        // clear yields no value, so this branch, like an unmatched name, makes
                        // execute return null.
                        classInstance.clear();
                        result = null;
                } else if (name == StringDecoder.decodeThree("",(char)(XorKeyProviderC.nextKey()^0x3fb232af),(char)(XorKeyProviderA.nextKey()^0xaad33bac),(char)(0xb718d4ae^XorKeyProviderD.nextKey()))) {
                        result = classInstance.getContentType();
                        KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeThree("",(char)(XorKeyProviderD.nextKey()^0xb718d43e),(char)(XorKeyProviderD.nextKey()^0xb718d495),(char)(XorKeyProviderC.nextKey()^0x3fb232b1)),StringDecoder.decodeThree("",(char)(XorKeyProviderA.nextKey()^0xaad33b6e),(char)(XorKeyProviderA.nextKey()^0xaad33b6a),(char)(XorKeyProviderA.nextKey()^0xaad33b2d))+methodName);
                } else if (name == StringDecoder.decodeTwo("",(char)(XorKeyProviderB.nextKey()^0xa0868865),(char)(0xaad33b2f^XorKeyProviderA.nextKey()))) {
                        result = classInstance.cloneAsJSObject();
                        KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeTwo("",(char)(XorKeyProviderC.nextKey()^0x3fb232ba),(char)(XorKeyProviderD.nextKey()^0xb718d4ac)),StringDecoder.decodeThree("",(char)(XorKeyProviderA.nextKey()^0xaad33b46),(char)(XorKeyProviderD.nextKey()^0xb718d491),(char)(XorKeyProviderA.nextKey()^0xaad33b2b))+methodName);
                } else {
                        result = null;
                }
                // Only non-null results are wrapped, so a null getter result and an unmatched name
                // both come back as null and cannot be told apart.
                return (result != null)?(new Object[] {result}):null;
    
    }

    @Override
    public String[] getMethods() {
        return METHNAMES;
    }

    @Override
    public String getNameSpace() {
        // Decoded again on each call instead of being read from NAMESPACE.
        return StringDecoder.decodeThree("",(char)(XorKeyProviderA.nextKey()^0xaad33ba8),(char)(XorKeyProviderA.nextKey()^0xaad33be0),(char)(XorKeyProviderA.nextKey()^0xaad33b2b));
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so any throwable, checked or not,
        // passes through unchanged without a throws clause at the call site.
        throw (T) thrown;
    }

}
