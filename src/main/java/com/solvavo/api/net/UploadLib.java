/*
 * Exposes Upload objects to a script runtime as a JSLibrary. createInstance wraps a native handle
 * in a new Upload, and execute turns a method name into adding or removing an event listener on
 * the Upload passed as the first argument. The names of the two methods are built once, in the
 * static initializer, from encoded strings and keys derived from XOR, and getMethods reports them.
 * execute matches names by reference after interning them, so a match needs the decoder's result
 * to be that same interned String instance.
 */
package com.solvavo.api.net;

import com.solvavo.libintf.JSLibrary;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;

public class UploadLib extends JSLibrary{
    private static final String logTag;
    private static final String uploadTag;
    /**
     * Holds the two method names built in the static initializer. getMethods returns this array
     * itself, so every caller shares the same instance.
     */
    public static final String[] methods;

    // The encoded names are decoded once when the class is loaded
    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        logTag = StringDecoder.decodeWithThreeKeys("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232be),
                (char) (XorKeyProviderB.getKey() ^ 0xa086880c),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f));
        uploadTag = StringDecoder.decodeWithTwoKeys("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33bdc),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3));
        // Each slot is filled with one decoded name before the array is published through methods.
        String[] names = new String[2];
        char firstKey = (char) (XorKeyProviderC.getKey() ^ 0x3fb23219);
        int secondKey = XorKeyProviderC.getKey() ^ 0x3fb23253;
        int fortyOne = getConstantFortyOne();
        int result = fortyOne * (getConstantOne() + fortyOne) % getConstantTwo();
        names[0] = StringDecoder.decodeWithThreeKeys("",
                firstKey, (char) secondKey, (char) (XorKeyProviderB.getKey() ^ 0xa086883d));
        names[1] = StringDecoder.decodeWithThreeKeys("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b15),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23241),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c));
        methods = names;
    }

    public static int getConstantZero() {
        return 0;
    }

    public static int getConstantOne() {
        return 1;
    }

    public static int getConstantTwo() {
        return 2;
    }

    public static int getConstantFortyOne() {
        return 41;
    }

    @Override
    public Object createInstance(Object[] args, long handle) {
    	int result = (getConstantFortyOne() + getConstantOne()) * getConstantFortyOne() % getConstantTwo();
    	getConstantZero();
        return new Upload(handle);
    }

    @Override
    public Object[] execute(String methodName, Object[] args) {
        Upload upload = (Upload)args[0];
        String internedName = methodName.intern();
        if(internedName == StringDecoder.decodeWithTwoKeys("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232c8),
                (char) (XorKeyProviderB.getKey() ^ 0xa0868838))) {
            String eventName = (String)args[1];
            int result = (getConstantFortyOne() + getConstantOne()) * getConstantFortyOne() % getConstantTwo();
            getConstantZero();
            upload.addEventListener(eventName, args[2]);
        } else if(internedName == StringDecoder.decodeWithTwoKeys("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33bff),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b29))) {
            upload.removeEventListener((String)args[1], args[2]);
        }

        return null;
    }

    @Override
    public String[] getMethods() {
    	int fortyOne = getConstantFortyOne();
    	int result = fortyOne * (getConstantOne() + fortyOne) % getConstantTwo();
    	try {
            return methods;
        }catch(Exception e) {
            throw e;
        }
    }

    @Override
    public String getNameSpace() {
    	int result = (getConstantFortyOne() + getConstantOne()) * getConstantFortyOne() % getConstantTwo();
    	getConstantZero();
        return null;
    }
}
