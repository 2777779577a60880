/*
 * Bridges a native wrapper object into a scripting VM. The outer library registers one nested
 * class library, which creates the native object and maps method id 0 to a launch call. That call
 * takes a token, three string identifiers and a VM callback function, each following the instance
 * in params. Nil values become null, and a completed call returns nil with a 0 status.
 */
package com.solvavo.ffi;

import com.example.zellewrapper.ZelleWrapper;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

public class N_ZelleWrapper extends JSLibrary {

    String[] methods = {};
    Library[] libs = null;

    /**
     * Rebuilds the one-element array on each call; init is the only class exposed.
     */
    public Library[] getClasses() {
        libs = new Library[1];
        libs[0] = new init();
        return libs;
    }

    /**
     * The namespace has no methods of its own, so this always returns null.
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
        return "ZelleWrapper";
    }

    class init extends JSLibrary {

        public static final String launchZelleWithToken = "launchZelleWithToken";
        String[] methods = { launchZelleWithToken };

        public Object createInstance(Object[] params) {

            return new ZelleWrapper();
        }

        /**
         * Only id 0 is handled; any other id returns null.
         */
        public Object[] execute(int methodId, Object[] params) {

            int length = params.length;
            int nativeParamLength = 0;
            Object[] ret = null;

            switch(methodId) {

                case 0:

                    nativeParamLength = 5;
                    int firstOptIdx = 1;

                    // Requires exactly 6 entries: the instance plus token, fiId, pid, envId and
                    // callback; any other count returns [100, "Invalid Params"].
                    if (length < nativeParamLength + 1 || length > nativeParamLength + 1) {
                        return new Object[] { new Double(100), "Invalid Params" };
                    }

                    String token = null;
                    if (params[firstOptIdx + 0] != null && params[firstOptIdx + 0] != LuaNil.nil) {
                        token = (String) params[firstOptIdx + 0];
                    }

                    String fiId = null;
                    if (params[firstOptIdx + 1] != null && params[firstOptIdx + 1] != LuaNil.nil) {
                        fiId = (String) params[firstOptIdx + 1];
                    }

                    String pid = null;
                    if (params[firstOptIdx + 2] != null && params[firstOptIdx + 2] != LuaNil.nil) {
                        pid = (String) params[firstOptIdx + 2];
                    }

                    String envId = null;
                    if (params[firstOptIdx + 3] != null && params[firstOptIdx + 3] != LuaNil.nil) {
                        envId = (String) params[firstOptIdx + 3];
                    }

                    Function callback = null;
                    // The callback must be a VM Function or the cast throws; a nil callback is
                    // passed on to launchZelle as null.
                    if (params[firstOptIdx + 4] != null && params[firstOptIdx + 4] != LuaNil.nil) {
                        callback = (Function) params[firstOptIdx + 4];
                    }

                    ret = launchZelleWithToken(params[0], token, fiId, pid, envId, callback);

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
         * The reply is fixed at [nil, 0] once launchZelle returns, so it carries no result from
         * the launch.
         */
        public final Object[] launchZelleWithToken(Object loLocalObject, String lstrToken, String lstrFiId, String lstrPid, String lstrEnvId, Function callback) {

            ZelleWrapper loZelleWrapper = (ZelleWrapper) loLocalObject;

            loZelleWrapper.launchZelle(lstrToken, lstrFiId, lstrPid, lstrEnvId, callback);

            Object[] ret = new Object[2];
            ret[0] = LuaNil.nil;
            ret[1] = new Double(0);
            return ret;
        }

    }
}
