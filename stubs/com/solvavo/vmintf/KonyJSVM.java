package com.solvavo.vmintf;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native JavaScript engine (not part of this source). It evaluates no script
 * text. It keeps what the script side holds as Java objects in a table keyed by handle: objects,
 * persistent handles and functions (ScriptFunction), plus the registered libraries, the global
 * names, the widget scopes and the scripts handed to it. Whatever plays the scripts puts its
 * functions in with newFunction and reaches the libraries that KonyJavaScriptVM registered
 * through getLibraries, by method index.
 */
public class KonyJSVM {

    /** A script function as this stand-in holds it. */
    public interface ScriptFunction {
        Object[] call(Object thisObject, Object[] args) throws Exception;
    }

    private static final Hashtable<Long, Object> objects = new Hashtable<Long, Object>();
    private static final Vector<Library> libraries = new Vector<Library>();
    private static final Hashtable<String, Object> globals = new Hashtable<String, Object>();
    private static final Hashtable<Object, Vector<Object>> scopes = new Hashtable<Object, Vector<Object>>();
    private static final Hashtable<String, Object> scripts = new Hashtable<String, Object>();
    private static long lastHandle;

    private static synchronized long put(Object value) {
        objects.put(++lastHandle, value);
        return lastHandle;
    }

    public static Function newFunction(ScriptFunction function) {
        return new Function(put(function));
    }

    public static Object[] executeFunction(long function, Object[] args, long thisObject) throws Exception {
        Object target = objects.get(function);
        if (!(target instanceof ScriptFunction)) {
            throw new IllegalStateException("no script function under handle " + function);
        }
        return ((ScriptFunction) target).call(thisObject != 0 ? objects.get(thisObject) : null, args);
    }

    public static void registerLibrary(Library library) {
        libraries.add(library);
    }

    public static Library[] getLibraries() {
        return libraries.toArray(new Library[0]);
    }

    public static void setGlobal(String name, Object value) {
        globals.put(name, value);
    }

    public static Function getGlobalFunction(String name) {
        Object value = globals.get(name);
        return value instanceof ScriptFunction ? newFunction((ScriptFunction) value) : null;
    }

    /** Keeps the script text under its name; 0 is success. */
    public static int runScript(String name, Object source) {
        scripts.put(name, source);
        return 0;
    }

    public static void addToScope(Object parent, Object child) {
        Vector<Object> children = scopes.get(parent);
        if (children == null) {
            children = new Vector<Object>();
            scopes.put(parent, children);
        }
        children.add(child);
    }

    public static void removeFromScope(Object parent, Object child) {
        Vector<Object> children = scopes.get(parent);
        if (children != null) {
            children.remove(child);
        }
    }

    /** Makes an object of the registered class named className (namespace of its library). */
    public static KonyJSObject createJSObject(String className, Object[] args) {
        for (Library library : getLibraries()) {
            if (className.equals(library.getNameSpace()) && library instanceof JSLibrary) {
                long handle = put(library);
                KonyJSObject instance = (KonyJSObject) ((JSLibrary) library).createInstance(args, handle);
                objects.put(handle, instance);
                return instance;
            }
        }
        return null;
    }

    public static long createPersistent(long jsObject) {
        Object value = objects.get(jsObject);
        return value != null ? put(value) : 0L;
    }

    public static void disposePersistent(long handle) {
        objects.remove(handle);
    }

    public static long createV8Object(Object nativeObject) {
        return put(nativeObject);
    }

    public static Object getModelProperty(long jsObject, String name) {
        Object value = objects.get(jsObject);
        return value instanceof LuaTable ? ((LuaTable) value).getTable(name) : null;
    }

    /** Drops every object, library, global, scope and script of the current context. */
    public static void disposeContext(Object libraries) {
        objects.clear();
        KonyJSVM.libraries.clear();
        globals.clear();
        scopes.clear();
        scripts.clear();
    }

    /** No native code runs here, so there is no native crash to catch. */
    public static void registerSignalHandler(String crashDumpPath) {
    }

    private static final int IV_LENGTH = 12;

    /**
     * Encrypts (encrypt 1) or decrypts (encrypt 0) data with AES-GCM; the IV leads the encrypted
     * form. Data that does not decrypt gives null.
     */
    public static byte[] parseData(byte[] data, int encrypt, int version) {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(("KonyJSVM.parseData." + version).getBytes("UTF-8")), 16);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            if (encrypt == 1) {
                byte[] iv = new byte[IV_LENGTH];
                new SecureRandom().nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, new GCMParameterSpec(128, iv));
                byte[] sealed = cipher.doFinal(data);
                byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
                System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
                return out;
            }
            if (data.length < IV_LENGTH) {
                return null;
            }
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            return null;
        }
    }
}
