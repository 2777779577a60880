/*
 * Exposes an APM metrics library to the script runtime by extending JSLibrary. createInstance
 * builds a KonyAPMMetricsBridge for each script-side object and ties it to the native object
 * pointer. execute matches the requested API name against decoded names in a fixed order and
 * checks the argument count and types. It then hands the whole argument array to
 * ApmDispatchThread.dispatchApi with an integer index. getMethods reports a static table of
 * decoded names. All names and error texts are produced at class initialization or call time by
 * StringDecoder from key-provider values.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.apm.KonyAPMMetricsBridge;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.bridge.ApmDispatchThread;
import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Script library binding: one instance creates bridge objects, and each later call arrives through
 * execute with its target bridge expected in data[0]. Argument problems are reported as LuaError,
 * with code 100 for too few arguments and 101 for a wrong type or value.
 */
public class JSAPMMetricsLib extends JSLibrary {

    static {
        // A failed class lookup is ignored
        try {
            // Runs once during class initialization. Static initializers run in textual order, so
            // this runs before the static fields below are assigned. Only these two throwable
            // types are swallowed; any other error thrown here aborts class initialization.
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    /**
     * Each of these literals is computed once at class load by passing an empty first argument and
     * two or three chars to StringDecoder. Each char is formed by XORing a key provider's value
     * with a constant and truncating to 16 bits. The cast to char keeps only the low 16 bits of
     * the XOR result.
     */
    private static final String encodedLiteralA = StringDecoder.decode("",
            (char)(XorKeyProviderC.key() ^ 0x3fb23229),
            (char)(XorKeyProviderA.key() ^ 0xaad33b21));
    private static final String encodedLiteralB = StringDecoder.decode("",
            (char)(XorKeyProviderD.key() ^ 0xb718d407),
            (char)(XorKeyProviderB.key() ^ 0xa0868838));
    private static final String encodedLiteralC = StringDecoder.decode("",
            (char)(XorKeyProviderC.key() ^ 0x3fb23211),
            (char)(XorKeyProviderA.key() ^ 0xaad33b28));
    private static final String encodedLiteralD = StringDecoder.decode("",
            (char)(XorKeyProviderA.key() ^ 0xaad33b17),
            (char)(XorKeyProviderA.key() ^ 0xaad33b2e));
    private static final String encodedLiteralE = StringDecoder.decode("",
            (char)(XorKeyProviderD.key() ^ 0xb718d416),
            (char)(XorKeyProviderA.key() ^ 0xaad33b2d));
    /**
     * decodeChars takes three derived chars, while decode takes two. The choice of method is fixed
     * per literal and must stay paired with its constants.
     */
    private static final String encodedLiteralF = StringDecoder.decodeChars("",
            (char)(XorKeyProviderD.key() ^ 0xb718d479),
            (char)(XorKeyProviderC.key() ^ 0x3fb232d5),
            (char)(XorKeyProviderB.key() ^ 0xa086883a));
    private static final String encodedLiteralG = StringDecoder.decodeChars("",
            (char)(XorKeyProviderA.key() ^ 0xaad33bfc),
            (char)(XorKeyProviderD.key() ^ 0xb718d47d),
            (char)(XorKeyProviderA.key() ^ 0xaad33b2f));
    private static final String encodedLiteralH = StringDecoder.decodeChars("",
            (char)(XorKeyProviderD.key() ^ 0xb718d421),
            (char)(XorKeyProviderB.key() ^ 0xa08688b2),
            (char)(XorKeyProviderC.key() ^ 0x3fb232b1));
    private static final String encodedLiteralI = StringDecoder.decode("",
            (char)(XorKeyProviderB.key() ^ 0xa086886a),
            (char)(XorKeyProviderA.key() ^ 0xaad33b21));
    private static final String encodedLiteralJ = StringDecoder.decode("",
            (char)(XorKeyProviderC.key() ^ 0x3fb232a9),
            (char)(XorKeyProviderB.key() ^ 0xa0868833));
    private static final String encodedLiteralK = StringDecoder.decodeChars("",
            (char)(XorKeyProviderD.key() ^ 0xb718d419),
            (char)(XorKeyProviderC.key() ^ 0x3fb23290),
            (char)(XorKeyProviderB.key() ^ 0xa086883b));
    private static final String encodedLiteralL = StringDecoder.decode("",
            (char)(XorKeyProviderD.key() ^ 0xb718d4d9),
            (char)(XorKeyProviderC.key() ^ 0x3fb232ba));
    private static final String encodedLiteralM = StringDecoder.decodeChars("",
            (char)(XorKeyProviderA.key() ^ 0xaad33b2e),
            (char)(XorKeyProviderD.key() ^ 0xb718d4fb),
            (char)(XorKeyProviderA.key() ^ 0xaad33b2f));
    private static final String encodedLiteralN = StringDecoder.decode("",
            (char)(XorKeyProviderA.key() ^ 0xaad33b43),
            (char)(XorKeyProviderB.key() ^ 0xa0868839));
    private static final String encodedLiteralO = StringDecoder.decode("",
            (char)(XorKeyProviderB.key() ^ 0xa08688ac),
            (char)(XorKeyProviderD.key() ^ 0xb718d4a3));

    /**
     * Name table returned by getMethods, built the same way as the fields above when the class
     * initializes. It holds 14 entries, and its order is fixed by this initializer.
     */
    public static final String[] methods = new String[]{
        StringDecoder.decodeChars("",
                (char)(XorKeyProviderA.key() ^ 0xaad33bb4),
                (char)(XorKeyProviderD.key() ^ 0xb718d4c3),
                (char)(XorKeyProviderA.key() ^ 0xaad33b2e)),
            
        StringDecoder.decodeChars("",
                (char)(XorKeyProviderA.key() ^ 0xaad33bd2),
                (char)(XorKeyProviderA.key() ^ 0xaad33be0),
                (char)(XorKeyProviderB.key() ^ 0xa086883f)),
        
        StringDecoder.decode("",
                    (char)(XorKeyProviderB.key() ^ 0xa08688cd),
                    (char)(XorKeyProviderC.key() ^ 0x3fb232bb)),
        
        StringDecoder.decodeChars("",
                (char)(XorKeyProviderC.key() ^ 0x3fb23299),
                (char)(XorKeyProviderD.key() ^ 0xb718d4b6),
                (char)(XorKeyProviderD.key() ^ 0xb718d4a9)),
        
        StringDecoder.decode("",
                    (char)(XorKeyProviderA.key() ^ 0xaad33bd4),
                    (char)(XorKeyProviderC.key() ^ 0x3fb232b5)),
        
        StringDecoder.decode("",
                        (char)(XorKeyProviderD.key() ^ 0xb718d475),
                        (char)(XorKeyProviderC.key() ^ 0x3fb232b3)),
        
        StringDecoder.decodeChars("",
                (char)(XorKeyProviderD.key() ^ 0xb718d44a),
                (char)(XorKeyProviderC.key() ^ 0x3fb232c4),
                (char)(XorKeyProviderD.key() ^ 0xb718d4ab)),
        
        StringDecoder.decode("",
                        (char)(XorKeyProviderA.key() ^ 0xaad33b95),
                        (char)(XorKeyProviderB.key() ^ 0xa086883d)),
        
        StringDecoder.decode("",
                        (char)(XorKeyProviderB.key() ^ 0xa0868804),
                        (char)(XorKeyProviderB.key() ^ 0xa086883e)),

        StringDecoder.decode("",
                        (char)(XorKeyProviderD.key() ^ 0xb718d49e),
                        (char)(XorKeyProviderA.key() ^ 0xaad33b2c)),

        StringDecoder.decodeChars("",
                (char)(XorKeyProviderC.key() ^ 0x3fb23203),
                (char)(XorKeyProviderA.key() ^ 0xaad33ba8),
                (char)(0xaad33b2f ^ XorKeyProviderA.key())),

        StringDecoder.decodeChars("",
                (char)(XorKeyProviderB.key() ^ 0xa0868821),
                (char)(XorKeyProviderC.key() ^ 0x3fb232b4),
                (char)(XorKeyProviderD.key() ^ 0xb718d4a8)),

        StringDecoder.decodeChars("",
                (char)(XorKeyProviderA.key() ^ 0xaad33ba0),
                (char)(XorKeyProviderB.key() ^ 0xa08688c9),
                (char)(XorKeyProviderB.key() ^ 0xa086883c)),

        StringDecoder.decode("",
                        (char)(XorKeyProviderB.key() ^ 0xa0868830),
                        (char)(0xaad33b2e ^ XorKeyProviderA.key()))
    };

    /**
     * Creates the native counterpart for a new script object: the constructor receives the raw
     * script arguments, and setJSObject stores the pointer so the bridge can refer back to its
     * script object.
     */
    @Override
    public Object createInstance(Object[] args, long jsObjPtr) {
        try {
            // Any Exception from the constructor, or from setJSObject below, lands in the catch
            // block. Errors that are not Exceptions pass through unchanged.
            KonyAPMMetricsBridge apmService = new KonyAPMMetricsBridge(args);
            apmService.setJSObject(jsObjPtr);
            return apmService;
        }
        catch (Exception e) {
            // Logs at level 0 before converting the failure. String concatenation turns a null
            // exception message into the text "null" rather than failing.
            KonyApplication.getKonyLoggerInstance().log(
                    0,
                    StringDecoder.decodeChars("",
                            (char)(XorKeyProviderB.key() ^ 0xa0868879),
                            (char)(XorKeyProviderA.key() ^ 0xaad33b23),
                            (char)(XorKeyProviderA.key() ^ 0xaad33b2d)),
                    StringDecoder.decode("",
                            (char)(XorKeyProviderC.key() ^ 0x3fb232be),
                            (char)(XorKeyProviderD.key() ^ 0xb718d4ab))
                            + e.getMessage());
            // Rethrows as a script-visible LuaError with code 103, so the caller of createInstance
            // never receives a partially set-up bridge.
            throw new LuaError(103,
                    StringDecoder.decode("",
                (char)(XorKeyProviderA.key() ^ 0xaad33b29),
                (char)(XorKeyProviderA.key() ^ 0xaad33b2a)),
                    e.getMessage());
        }
    }

    /**
     * Routes one script call. Branches either validate and set methodIndex for the shared dispatch
     * at the end, or dispatch themselves and return early. Unmatched names return null without
     * dispatching. data must be non-null, because every checking branch reads data.length.
     */
    @Override
    public Object[] execute(String api, Object[] data) {
        // == below compares references, not contents. Interning makes api the canonical instance
        // for its text, so a branch matches only when its decoded name is also that canonical
        // instance. Branches are tried top to bottom, so the first match wins.
        api = api.intern();
        // Assigned only in branches that fall through to the final dispatch. Branches that return
        // or throw leave it unset, which keeps Java's definite-assignment rule satisfied at that
        // call.
        int methodIndex;
       if(api == StringDecoder.decodeChars("",
               (char)(XorKeyProviderC.key() ^ 0x3fb2328e),
               (char)(XorKeyProviderD.key() ^ 0xb718d490),
               (char)(XorKeyProviderD.key() ^ 0xb718d4af))) {
        // Accepted with no argument checks: any data array, even an empty one, goes straight to
        // dispatch with index 0.
        methodIndex = 0;
       }
       else if(api == StringDecoder.decode("",
               (char)(XorKeyProviderD.key() ^ 0xb718d48d),
               (char)(XorKeyProviderD.key() ^ 0xb718d4af))) {
           // At least two elements are required because data[1] is read next. With one element,
           // the LuaError is raised instead of an ArrayIndexOutOfBoundsException.
           if(data.length < 2) {
               throw new LuaError(100, StringDecoder.decode("",
                       (char)(XorKeyProviderA.key() ^ 0xaad33b4c),
                       (char)(XorKeyProviderC.key() ^ 0x3fb232b4)),
                       StringDecoder.decodeChars("",
                       (char)(XorKeyProviderD.key() ^ 0xb718d45d),
                       (char)(XorKeyProviderC.key() ^ 0x3fb23293),
                       (char)(0xaad33b2c ^ XorKeyProviderA.key())));
           }

           // The second argument must be an actual String instance. Numbers or tables are rejected
           // with code 101 rather than converted.
           if (!(data[1] instanceof String)) {
               throw new LuaError(101, StringDecoder.decode("",
                       (char)(XorKeyProviderA.key() ^ 0xaad33b22),
                       (char)(XorKeyProviderA.key() ^ 0xaad33b28)),
                       StringDecoder.decodeChars("",
                       (char)(XorKeyProviderD.key() ^ 0xb718d4bb),
                       (char)(XorKeyProviderD.key() ^ 0xb718d465),
                       (char)(XorKeyProviderB.key() ^ 0xa086883f)));
           }

           // Dispatches directly with index 1 and discards whatever dispatchApi returns, so the
           // script always receives null from this call.
           ApmDispatchThread.dispatchApi(1, data);
           return null;
       }

       else if(api == StringDecoder.decodeChars("",
               (char)(XorKeyProviderA.key() ^ 0xaad33bc7),
               (char)(XorKeyProviderA.key() ^ 0xaad33b57),
               (char)(XorKeyProviderB.key() ^ 0xa0868839))) {
           // This else-if chain reports only the first failing check. For example, a call with a
           // bad data[1] and a bad data[3] gets only the data[1] error.
           if(data.length < 2) {
               throw new LuaError(100, StringDecoder.decode("",
                       (char)(XorKeyProviderA.key() ^ 0xaad33bac),
                       (char)(XorKeyProviderD.key() ^ 0xb718d4af)), StringDecoder.decodeChars("",
                       (char)(XorKeyProviderB.key() ^ 0xa08688c5),
                       (char)(XorKeyProviderC.key() ^ 0x3fb232df),
                       (char)(XorKeyProviderD.key() ^ 0xb718d4ae)));
           }
           else if (!(data[1] instanceof String)) {
               // Reached only when data has at least two elements but data[1] is not a String. The
               // cast in the next check is safe only because of this ordering.
               throw new LuaError(101, StringDecoder.decodeChars("",
                       (char)(XorKeyProviderD.key() ^ 0xb718d483),
                       (char)(XorKeyProviderC.key() ^ 0x3fb23214),
                       (char)(XorKeyProviderA.key() ^ 0xaad33b2f)), StringDecoder.decodeChars("",
                       (char)(0xa08688ac ^ XorKeyProviderB.key()),
                       (char)(XorKeyProviderC.key() ^ 0x3fb23252),
                       (char)(0xaad33b2c ^ XorKeyProviderA.key())));
           }
           else if (!((String)data[1]).equalsIgnoreCase(StringDecoder.decode("",
                   (char)(XorKeyProviderD.key() ^ 0xb718d4c1),
                   (char)(XorKeyProviderB.key() ^ 0xa086883f)))
                   && !((String)data[1]).equalsIgnoreCase(StringDecoder.decodeChars("",
                   (char)(XorKeyProviderA.key() ^ 0xaad33b79),
                   (char)(XorKeyProviderC.key() ^ 0x3fb2326f),
                   (char)(XorKeyProviderB.key() ^ 0xa0868838)))) {
               throw new LuaError(101, StringDecoder.decode("",
                       (char)(XorKeyProviderB.key() ^ 0xa08688b2),
                       (char)(XorKeyProviderB.key() ^ 0xa0868838)),
                       StringDecoder.decodeChars("",
                       (char)(XorKeyProviderA.key() ^ 0xaad33bb2),
                       (char)(XorKeyProviderA.key() ^ 0xaad33b6f),
                       (char)(XorKeyProviderA.key() ^ 0xaad33b2e)));
           }
           else if(data.length > 2 && !(data[2] instanceof Double)) {
               throw new LuaError(101, StringDecoder.decodeChars("",
                       (char)(XorKeyProviderC.key() ^ 0x3fb232a0),
                       (char)(XorKeyProviderC.key() ^ 0x3fb232db),
                       (char)(XorKeyProviderA.key() ^ 0xaad33b2b)),
                       StringDecoder.decode("",
                       (char)(XorKeyProviderB.key() ^ 0xa08688d7),
                       (char)(XorKeyProviderA.key() ^ 0xaad33b28)));
           }
           else if (data.length > 3 && !(data[3] instanceof Double)) {
               throw new LuaError(101, StringDecoder.decode("",
                       (char)(XorKeyProviderB.key() ^ 0xa08688ac),
                       (char)(XorKeyProviderB.key() ^ 0xa0868839)),
                       StringDecoder.decode("",
                       (char)(XorKeyProviderA.key() ^ 0xaad33b27),
                       (char)(XorKeyProviderA.key() ^ 0xaad33b2f)));
           }
           // Like index 1, the dispatch result is discarded and the script receives null.
           ApmDispatchThread.dispatchApi(2, data);
           return null;
       }

       else if(api == StringDecoder.decode("",
               (char)(XorKeyProviderC.key() ^ 0x3fb232f5),
               (char)(XorKeyProviderB.key() ^ 0xa086883b))) {
           if(data.length < 2) {
               throw new LuaError(100, StringDecoder.decodeChars("",
                       (char)(XorKeyProviderB.key() ^ 0xa0868841),
                       (char)(XorKeyProviderA.key() ^ 0xaad33b2b),
                       (char)(XorKeyProviderA.key() ^ 0xaad33b29)), StringDecoder.decode("",
                       (char)(XorKeyProviderD.key() ^ 0xb718d436),
                       (char)(XorKeyProviderA.key() ^ 0xaad33b2f)));
           }
           // Short-circuit order matters. The nil sentinel is excluded first, so toString is not
           // called on it. Then data[0] is cast to KonyAPMMetricsBridge, which throws
           // ClassCastException if the caller passed any other object. The bridge decides which
           // event type strings are known.
           if(data[1] != LuaNil.nil && ((KonyAPMMetricsBridge)data[0]).isKnownEventType(data[1].toString())) {
               methodIndex = 3;
           }
           else {
               // Both a nil second argument and an unknown event type end here with the same
               // code-101 error.
               throw new LuaError(101, StringDecoder.decode("",
                       (char)(XorKeyProviderC.key() ^ 0x3fb232cc),
                       (char)(XorKeyProviderD.key() ^ 0xb718d4ae)),
                       StringDecoder.decode("",
                       (char)(XorKeyProviderD.key() ^ 0xb718d4f3),
                       (char)(XorKeyProviderC.key() ^ 0x3fb232b2)));
           }
       }
        else if(api == StringDecoder.decodeChars("",
                (char)(XorKeyProviderA.key() ^ 0xaad33b07),
                (char)(XorKeyProviderA.key() ^ 0xaad33bd6),
                (char)(XorKeyProviderA.key() ^ 0xaad33b2b))) {
            // Same two-element minimum as above, followed by a String-only type check on data[1].
            if(data.length < 2) {
                throw new LuaError(100, StringDecoder.decodeChars("",
                        (char)(XorKeyProviderB.key() ^ 0xa08688c2),
                        (char)(XorKeyProviderD.key() ^ 0xb718d427),
                        (char)(XorKeyProviderD.key() ^ 0xb718d4af)),
                        StringDecoder.decodeChars("",
                        (char)(XorKeyProviderB.key() ^ 0xa086886b),
                        (char)(XorKeyProviderB.key() ^ 0xa0868818),
                        (char)(XorKeyProviderB.key() ^ 0xa0868839)));
            }
            if(!(data[1] instanceof String)) {
                throw new LuaError(101, StringDecoder.decodeChars("",
                        (char)(XorKeyProviderA.key() ^ 0xaad33b8e),
                        (char)(XorKeyProviderA.key() ^ 0xaad33b6f),
                        (char)(XorKeyProviderD.key() ^ 0xb718d4af)),
                        StringDecoder.decode("",
                        (char)(XorKeyProviderD.key() ^ 0xb718d436),
                        (char)(XorKeyProviderD.key() ^ 0xb718d4ac)));
            }
            // Validated calls for this name fall through to the shared dispatch with index 4.
            methodIndex = 4;
        }
        else if(api == StringDecoder.decode("",
                (char)(XorKeyProviderB.key() ^ 0xa08688ba),
                (char)(XorKeyProviderC.key() ^ 0x3fb232b1))) {
            // No checks, not even on length. Index 6 receives whatever data holds.
            methodIndex = 6;
        }
        else if(api == StringDecoder.decodeChars("",
                (char)(XorKeyProviderC.key() ^ 0x3fb232c2),
                (char)(XorKeyProviderB.key() ^ 0xa0868828),
                (char)(XorKeyProviderC.key() ^ 0x3fb232b5))) {
            // Unlike the fall-through branches, this returns dispatchApi's result to the script,
            // wrapped as a one-element array. Index 5 is used here, so the indexes are not
            // assigned in branch order.
            return new Object[] {
                ApmDispatchThread.dispatchApi(5, data)
            };
        }
        else if(api == StringDecoder.decodeChars("",
                (char)(XorKeyProviderB.key() ^ 0xa0868889),
                (char)(XorKeyProviderB.key() ^ 0xa086889a),
                (char)(XorKeyProviderD.key() ^ 0xb718d4af))) {
            // Requires at least five elements, meaning data[0] through data[4], but checks none of
            // their types. Type errors in those elements surface, if at all, inside the dispatched
            // handler.
            if(data.length < 5) {
                throw new LuaError(100, StringDecoder.decode("",
                        (char)(XorKeyProviderA.key() ^ 0xaad33bed),
                        (char)(XorKeyProviderC.key() ^ 0x3fb232bb)),
                        StringDecoder.decode("",
                        (char)(XorKeyProviderB.key() ^ 0xa0868829),
                        (char)(XorKeyProviderC.key() ^ 0x3fb232ba)));
            }
            methodIndex = 7;
        }
        else if(api == StringDecoder.decode("",
                (char)(XorKeyProviderC.key() ^ 0x3fb2326e),
                (char)(XorKeyProviderD.key() ^ 0xb718d4aa))) {
            // Same five-element minimum and lack of type checks as the branch above, dispatched
            // with index 8.
            if(data.length < 5) {
                throw new LuaError(100, StringDecoder.decode("",
                        (char)(XorKeyProviderD.key() ^ 0xb718d40c),
                        (char)(XorKeyProviderD.key() ^ 0xb718d4ac)),
                        StringDecoder.decode("",
                        (char)(XorKeyProviderA.key() ^ 0xaad33b7f),
                        (char)(XorKeyProviderD.key() ^ 0xb718d4ae)));
            }
            methodIndex = 8;
        }
        else if(api == StringDecoder.decode("",
                (char)(XorKeyProviderC.key() ^ 0x3fb23271),
                (char)(XorKeyProviderD.key() ^ 0xb718d4a3))) {
            if(data.length < 2) {
                throw new LuaError(100, StringDecoder.decode("",
                        (char)(XorKeyProviderD.key() ^ 0xb718d4d1),
                        (char)(XorKeyProviderA.key() ^ 0xaad33b2a)),
                        StringDecoder.decode("",
                        (char)(XorKeyProviderB.key() ^ 0xa08688f2),
                        (char)(XorKeyProviderC.key() ^ 0x3fb232b1)));
            }
            // data[1] may be the nil sentinel or a LuaTable, so the table argument is optional but
            // must be a table when given. Any other value, including a String, is rejected with
            // code 101.
            if(data[1] == LuaNil.nil || data[1] instanceof LuaTable) {
                methodIndex = 9;
            }
            else {
                throw new LuaError(101, StringDecoder.decodeChars("",
                        (char)(XorKeyProviderD.key() ^ 0xb718d48e),
                        (char)(XorKeyProviderD.key() ^ 0xb718d4cb),
                        (char)(XorKeyProviderB.key() ^ 0xa086883f)),
                StringDecoder.decode("",
                        (char)(XorKeyProviderD.key() ^ 0xb718d404),
                        (char)(0x3fb232b7 ^ XorKeyProviderC.key())));
            }
        }
         else if(api == StringDecoder.decode("",
                 (char)(XorKeyProviderA.key() ^ 0xaad33b86),
                 (char)(XorKeyProviderA.key() ^ 0xaad33b28))) {
             // Returns the dispatch result wrapped in a one-element array, as the index-5 branch
             // does, and performs no argument checks.
             return new Object[] {
                 ApmDispatchThread.dispatchApi(10, data)
             };
         }
        else if(api == StringDecoder.decodeChars("",
                (char)(XorKeyProviderB.key() ^ 0xa08688e2),
                (char)(XorKeyProviderC.key() ^ 0x3fb23258),
                (char)(XorKeyProviderB.key() ^ 0xa086883d))) {
            // Dispatched with index 11 without any argument checks.
            methodIndex = 11;
        }
         else if(api == StringDecoder.decodeChars("",
                 (char)(XorKeyProviderB.key() ^ 0xa08688be),
                 (char)(XorKeyProviderD.key() ^ 0xb718d407),
                 (char)(XorKeyProviderA.key() ^ 0xaad33b28))) {
             // Needs three elements, because both data[1] and data[2] are type-checked next.
             if(data.length < 3) {
                 throw new LuaError(100, StringDecoder.decode("",
                         (char)(XorKeyProviderB.key() ^ 0xa0868809),
                         (char)(XorKeyProviderB.key() ^ 0xa086883b)),
                         StringDecoder.decode("",
                         (char)(XorKeyProviderA.key() ^ 0xaad33b65),
                         (char)(XorKeyProviderC.key() ^ 0x3fb232ba)));
             }
             // One combined check: either a non-String data[1] or a non-LuaTable data[2] produces
             // the same code-101 error, so the message cannot tell which argument was wrong.
             if(!(data[1] instanceof String) || !(data[2] instanceof LuaTable)) {
                 throw new LuaError(101, StringDecoder.decodeChars("",
                         (char)(XorKeyProviderB.key() ^ 0xa08688e1),
                         (char)(XorKeyProviderC.key() ^ 0x3fb232e3),
                         (char)(0x3fb232b7 ^ XorKeyProviderC.key())),
                         StringDecoder.decodeChars("",
                         (char)(XorKeyProviderC.key() ^ 0x3fb23218),
                         (char)(XorKeyProviderB.key() ^ 0xa086886f),
                         (char)(XorKeyProviderD.key() ^ 0xb718d4aa)));
             }
            methodIndex = 12;
         }
        else if(api == StringDecoder.decode("",
                (char)(XorKeyProviderB.key() ^ 0xa08688cc),
                (char)(XorKeyProviderA.key() ^ 0xaad33b2b))) {
            // Two-element minimum before the numeric check on data[1].
            if(data.length < 2) {
                throw new LuaError(100, StringDecoder.decodeChars("",
                        (char)(XorKeyProviderA.key() ^ 0xaad33bc9),
                        (char)(XorKeyProviderB.key() ^ 0xa08688e3),
                        (char)(XorKeyProviderD.key() ^ 0xb718d4af)),
                        StringDecoder.decode("",
                        (char)(XorKeyProviderB.key() ^ 0xa0868877),
                        (char)(XorKeyProviderD.key() ^ 0xb718d4af)));
            }
            // Only Double passes, so numeric values boxed as any other Number subclass are
            // rejected with code 101.
            if(!(data[1] instanceof Double)) {
                throw new LuaError(101, StringDecoder.decodeChars("",
                        (char)(XorKeyProviderB.key() ^ 0xa0868897),
                        (char)(XorKeyProviderA.key() ^ 0xaad33bbc),
                        (char)(0x3fb232b7 ^ XorKeyProviderC.key())),
                        StringDecoder.decode("",
                        (char)(XorKeyProviderA.key() ^ 0xaad33bd9),
                        (char)(XorKeyProviderA.key() ^ 0xaad33b28)));
            }
            // Uses index 16, which is not in sequence with the other branches. The index is
            // defined by the dispatch side, not by the position of this branch.
            methodIndex = 16;
        }
        else {
            // Unrecognized names are silently ignored: nothing is dispatched, no error is raised,
            // and the script receives null.
            return null;
        }

        // Shared dispatch for every branch that set methodIndex. The whole data array, including
        // data[0], is passed unchanged, and the result is discarded, so these calls return null to
        // the script.
        ApmDispatchThread.dispatchApi(methodIndex, data);
        return null;
    }

    /**
     * Returns the same static array on every call, not a copy. A caller that writes into it
     * changes the name table for every later caller.
     */
    @Override
    public String[] getMethods() {
        return methods;
    }

}
