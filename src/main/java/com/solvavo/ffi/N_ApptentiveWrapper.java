/*
 * Exposes a native wrapper object to a scripting VM through a library registry: the outer library
 * has no methods of its own and returns one nested class library, whose createInstance builds the
 * native object and whose execute maps numeric method ids to three forwarding methods. Each call
 * passes the native instance as params[0], followed by the script arguments. Script nil, arriving
 * as Java null or LuaNil.nil, becomes a null string. Success returns nil with a 0 status; a wrong
 * argument count returns 100 with a message instead.
 */
package com.solvavo.ffi;

import com.example.androidapptentivewrapper.AndroidApptentiveWrapper;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

public class N_ApptentiveWrapper extends JSLibrary {

    /**
     * Empty, so the namespace itself advertises no callable methods; its behaviour lives in the
     * nested class returned by getClasses.
     */
    String[] methods = {};
    Library[] libs = null;

    /**
     * Builds a new one-element array on every call, replacing the libs field; init is the only
     * class registered.
     */
    public Library[] getClasses() {
        libs = new Library[1];
        libs[0] = new init();
        return libs;
    }

    /**
     * Returns null for any id because the namespace has no methods, but still reads params.length,
     * so a null params array throws.
     */
    public Object[] execute(int methodId, Object[] params) {

        int length = params.length;
        Object[] ret = null;

        return ret;
    }

    public String[] getMethods() {
        return methods;
    }

    public String getNameSpace() {
        return "ApptentiveWrapper";
    }

    /**
     * The case numbers in execute follow the positions in methods: 0 is engageApptentive, 1 is
     * addCustomerId and 2 is register.
     */
    class init extends JSLibrary {

        public static final String engageApptentive = "engageApptentive";
        public static final String addCustomerId = "addCustomerId";
        public static final String register = "register";
        String[] methods = { engageApptentive, addCustomerId, register };

        /**
         * Ignores params and makes a new native wrapper each time; the forwarding methods cast
         * params[0] to this type, so the instance given to execute must be one of these.
         */
        public Object createInstance(Object[] params) {

            return new AndroidApptentiveWrapper();
        }

        /**
         * Script arguments start at index 1 (firstOptIdx), after the instance, so the required
         * length is nativeParamLength + 1; an id outside 0 to 2 leaves ret null.
         */
        public Object[] execute(int methodId, Object[] params) {

            int length = params.length;
            int nativeParamLength = 0;
            Object[] ret = null;

            switch(methodId) {

                case 0:

                    nativeParamLength = 1;
                    int firstOptIdx = 1;

                    // Only an exact count passes: for engageApptentive that is 2, for example
                    // [instance, "event"], while 1 or 3 entries return [100, "Invalid Params"].
                    if (length < nativeParamLength + 1 || length > nativeParamLength + 1) {
                        return new Object[] { new Double(100), "Invalid Params" };
                    }

                    String eventName = null;
                    // A value that is neither null nor the VM's nil sentinel must be a String, or
                    // the cast throws ClassCastException.
                    if (params[firstOptIdx + 0] != null && params[firstOptIdx + 0] != LuaNil.nil) {
                        eventName = (String) params[firstOptIdx + 0];
                    }

                    ret = engageApptentive(params[0], eventName);

                    break;

                case 1:

                    nativeParamLength = 1;
                    firstOptIdx = 1;

                    if (length < nativeParamLength + 1 || length > nativeParamLength + 1) {
                        return new Object[] { new Double(100), "Invalid Params" };
                    }

                    String customerId = null;
                    if (params[firstOptIdx + 0] != null && params[firstOptIdx + 0] != LuaNil.nil) {
                        customerId = (String) params[firstOptIdx + 0];
                    }

                    ret = addCustomerId(params[0], customerId);

                    break;

                case 2:

                    // register takes two script arguments, key then signature, so exactly 3 params
                    // are required.
                    nativeParamLength = 2;
                    firstOptIdx = 1;

                    if (length < nativeParamLength + 1 || length > nativeParamLength + 1) {
                        return new Object[] { new Double(100), "Invalid Params" };
                    }

                    String key = null;
                    if (params[firstOptIdx + 0] != null && params[firstOptIdx + 0] != LuaNil.nil) {
                        key = (String) params[firstOptIdx + 0];
                    }

                    String signature = null;
                    if (params[firstOptIdx + 1] != null && params[firstOptIdx + 1] != LuaNil.nil) {
                        signature = (String) params[firstOptIdx + 1];
                    }

                    ret = register(params[0], key, signature);

                    break;

            }

            return ret;
        }

        public String[] getMethods() {
            return methods;
        }

        public String getNameSpace() {
            return "init";
        }

        /**
         * Casts the instance and forwards the event; the reply is always [nil, 0], carrying no
         * data from the native call.
         */
        public final Object[] engageApptentive(Object loLocalObject, String lstrEvent) {

            AndroidApptentiveWrapper loAndroidApptentiveWrapper = (AndroidApptentiveWrapper) loLocalObject;

            loAndroidApptentiveWrapper.engage(lstrEvent);

            Object[] ret = new Object[2];
            ret[0] = LuaNil.nil;
            ret[1] = new Double(0);
            return ret;
        }

        public final Object[] addCustomerId(Object loLocalObject, String lstrCustomerId) {

            AndroidApptentiveWrapper loAndroidApptentiveWrapper = (AndroidApptentiveWrapper) loLocalObject;

            loAndroidApptentiveWrapper.addCustomerId(lstrCustomerId);

            Object[] ret = new Object[2];
            ret[0] = LuaNil.nil;
            ret[1] = new Double(0);
            return ret;
        }

        public final Object[] register(Object loLocalObject, String lstrKey, String lstrSignature) {

            AndroidApptentiveWrapper loAndroidApptentiveWrapper = (AndroidApptentiveWrapper) loLocalObject;

            loAndroidApptentiveWrapper.register(lstrKey, lstrSignature);

            Object[] ret = new Object[2];
            ret[0] = LuaNil.nil;
            ret[1] = new Double(0);
            return ret;
        }

    }
}
