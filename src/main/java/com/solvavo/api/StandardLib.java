package com.solvavo.api;

import android.content.Context;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.Base64;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class StandardLib extends JSLibrary
{
    private static final int ERROR_CODE_802 = 802;
    private static final int ERROR_CODE_801 = 801;
    public static final String TAG;
    public static final String print;
    public static final String type;
    public static final String exit;
    private static final String stringFieldOne;
    private static final String stringFieldTwo;
    private static int ERROR_CODE_901;
    private static int ERROR_CODE_902;
    private static int ERROR_CODE_903;
    private static int ERROR_CODE_906;
    private static int ERROR_CODE_1007;
    private static int ERROR_CODE_904;
    private static int ERROR_CODE_1008;
    private static int ERROR_CODE_905;
    private static int ERROR_CODE_791;
    private static int ERROR_CODE_792;
    private static int ERROR_CODE_793;
    private static int ERROR_CODE_794;
    private static LuaTable applicationBehaviors;
    public static Function libraryHeadlessModeCallback;
    private Context appContext;
    public ReviewInfo reviewInfo;
    public ReviewManager reviewManager;
    long requestTimeMillis;
    
    public StandardLib(final Context appContext) {
        this.appContext = appContext;
    }
    
    public static final Object[] convertToBase64(final Object[] array) {
        Object[] array2 = null;
        try {
            if (array == null || array.length < 1) {
                final LuaError reportError = new LuaError(101, StringDecoder.decodeThreeChars("", (char)(XorKeyProviderC.getKeyC() ^ 0x3FB2324B), (char)(XorKeyProviderC.getKeyC() ^ 0x3FB23224), (char)(0xB718D4AD ^ XorKeyProviderD.getKeyD())), StringDecoder.decodeTwoChars("", (char)(XorKeyProviderA.getKeyA() ^ 0xAAD33B7A), (char)(XorKeyProviderA.getKeyA() ^ 0xAAD33B20)));
                throw reportError;
            }
            if (array[0] instanceof byte[]) {
                return new Object[] { Base64.encodeBytes((byte[])array[0]) };
            }
            if (!(array[0] instanceof RawBytes)) {
                final LuaError reportError2 = new LuaError(100, StringDecoder.decodeTwoChars("", (char)(XorKeyProviderA.getKeyA() ^ 0xAAD33B23), (char)(XorKeyProviderD.getKeyD() ^ 0xB718D4AA)), StringDecoder.decodeThreeChars("", (char)(XorKeyProviderD.getKeyD() ^ 0xB718D4C3), (char)(XorKeyProviderD.getKeyD() ^ 0xB718D478), (char)(XorKeyProviderA.getKeyA() ^ 0xAAD33B2D)));
                throw reportError2;
            }
            final RawBytes rawBytes = (RawBytes)array[0];
            if (rawBytes.getContentType() == 1005) {
                final byte[] array3 = (byte[])rawBytes.getData();
                // empty data yields a one-element array holding null
                return new Object[] { (array3 != null && array3.length > 0) ? Base64.encodeBytes(array3) : null };
            }
            InputStream inputStream = null;
            BufferedInputStream bufferedInputStream = null;
            try {
                inputStream = rawBytes.getInputStream();
                if (inputStream != null) {
                    bufferedInputStream = new BufferedInputStream(inputStream);
                    byte[] array5 = new byte[1024];
                    final byte[] array6 = new byte[1024];
                    int n = 0;
                    while (true) {
                        final int read = bufferedInputStream.read(array6);
                        if (read == -1) {
                            break;
                        }
                        if (array5.length < n + read) {
                            final byte[] array7 = new byte[n + read + 5120];
                            final int n2 = (opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus();
                            opaqueCheck();
                            System.arraycopy(array5, 0, array7, 0, n);
                            array5 = array7;
                        }
                        System.arraycopy(array6, 0, array5, n, read);
                        n += read;
                    }
                    final byte[] array8 = new byte[n];
                    System.arraycopy(array5, 0, array8, 0, n);
                    array2 = new Object[] { Base64.encodeBytes(array8) };
                }
                return array2;
            }
            catch (FileNotFoundException ex) {
                final KonyLogger konyLogger = KonyApplication.getKonyLoggerInstance();
                final int n = (opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus();
                opaqueCheck();
                konyLogger.log(0, StringDecoder.decodeThreeChars("", (char)(XorKeyProviderD.getKeyD() ^ 0xB718D4F6), (char)(XorKeyProviderB.getKeyB() ^ 0xA08688B5), (char)(XorKeyProviderD.getKeyD() ^ 0xB718D4AC)), "" + ex.getMessage());
                return null;
            }
            catch (IOException ex2) {
                KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTwoChars("", (char)(XorKeyProviderA.getKeyA() ^ 0xAAD33B0E), (char)(0xB718D4AD ^ XorKeyProviderD.getKeyD())), "" + ex2.getMessage());
                return null;
            }
            finally {
                try {
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                catch (IOException ex3) {}
            }
        }
        catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
    
    public static Object getApplicationBehavior(final Object o) {
        final LuaTable table = StandardLib.applicationBehaviors;
        if (table != null && o != null && o instanceof String) {
            return table.getTable(o);
        }
        final int n = (opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus();
        opaqueCheck();
        return null;
    }
    
    private Object[] emptyResults(final Object[] array) {
        return new Object[0];
    }
    
    static {
        try {
            Class.forName("");
        }
        catch (NoClassDefFoundError noClassDefFoundError) {}
        catch (ClassNotFoundException ex) {}
        final char tagFirst = (char)(XorKeyProviderB.getKeyB() ^ 0xA0868801);
        final int keyC = XorKeyProviderC.getKeyC();
        final int n = (opaqueBase() + opaqueOffset()) * opaqueBase() % opaqueModulus();
        opaqueCheck();
        TAG = StringDecoder.decodeThreeChars("", tagFirst, (char)(keyC ^ 0x3FB2324F), (char)(XorKeyProviderC.getKeyC() ^ 0x3FB232B4));
        print = StringDecoder.decodeThreeChars("", (char)(XorKeyProviderB.getKeyB() ^ 0xA08688D9), (char)(XorKeyProviderB.getKeyB() ^ 0xA086887C), (char)(XorKeyProviderB.getKeyB() ^ 0xA0868839));
        type = StringDecoder.decodeTwoChars("", (char)(XorKeyProviderC.getKeyC() ^ 0x3FB2322F), (char)(XorKeyProviderD.getKeyD() ^ 0xB718D4AF));
        exit = StringDecoder.decodeThreeChars("", (char)(XorKeyProviderC.getKeyC() ^ 0x3FB232D3), (char)(XorKeyProviderB.getKeyB() ^ 0xA0868846), (char)(XorKeyProviderB.getKeyB() ^ 0xA086883F));
        stringFieldOne = StringDecoder.decodeTwoChars("", (char)(XorKeyProviderD.getKeyD() ^ 0xB718D426), (char)(XorKeyProviderA.getKeyA() ^ 0xAAD33B20));
        stringFieldTwo = StringDecoder.decodeTwoChars("", (char)(XorKeyProviderB.getKeyB() ^ 0xA0868812), (char)(XorKeyProviderD.getKeyD() ^ 0xB718D4A8));
        StandardLib.ERROR_CODE_901 = 901;
        StandardLib.ERROR_CODE_902 = 902;
        StandardLib.ERROR_CODE_903 = 903;
        StandardLib.ERROR_CODE_904 = 904;
        StandardLib.ERROR_CODE_905 = 905;
        StandardLib.ERROR_CODE_906 = 906;
        StandardLib.ERROR_CODE_1007 = 1007;
        StandardLib.ERROR_CODE_1008 = 1008;
        StandardLib.ERROR_CODE_791 = 791;
        StandardLib.ERROR_CODE_792 = 792;
        StandardLib.ERROR_CODE_793 = 793;
        StandardLib.ERROR_CODE_794 = 794;
        StandardLib.applicationBehaviors = new LuaTable();
        StandardLib.libraryHeadlessModeCallback = null;
    }
}
