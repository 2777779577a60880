package com.solvavo.api;

import android.content.ActivityNotFoundException;
import com.wellato.library.KonyLibrary;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.KonyStartupInitializer;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Hashtable;

import xorkeys.XorKeySource;
import xorkeys.StringDecoder;
import xorkeys.XorKeyTable;
import xorkeys.XorKeySeed;
import xorkeys.XorKeyBase;

public class StandardLib extends JSLibrary {
    long requestTimeMillis;

    private void finishWithoutResult() {
        KonyLogger konyL = KonyApplication.getKonyLoggerInstance();
        konyL.log(0, StringDecoder.decodeThree("", (char)(XorKeyTable.value() ^ 0xa08688eb), (char)(XorKeySource.value() ^ 0xaad33b7f), (char)(XorKeyTable.value() ^ 0xa0868839)), StringDecoder.decodeThree("", (char)(XorKeySource.value() ^ 0xaad33b80), (char)(XorKeySeed.value() ^ 0x3fb2322c), (char)(XorKeyBase.value() ^ 0xb718d4a8)));

        String target = StringDecoder.decodeThree("", (char)(XorKeySource.value() ^ 0xaad33be6), (char)(XorKeyTable.value() ^ 0xa086888c), (char)(XorKeyTable.value() ^ 0xa086883e));

        int diff = (getOpaqueFactor() + getOpaqueAddend()) * getOpaqueFactor() % getOpaqueModulus();
        getOpaqueCheck();

        try {
        		launchActivity(target);
        } catch (ActivityNotFoundException ex) {
            runLibraryCall();
        } catch (Exception ex) {
            throw new LuaError(802, StringDecoder.decodeTwo("", (char)(XorKeyTable.value() ^ 0xa086886b), (char)(XorKeySeed.value() ^ 0x3fb232b5)), StringDecoder.decodeTwo("", (char)(XorKeySource.value() ^ 0xaad33b49), (char)(XorKeyTable.value() ^ 0xa086883c)) + ex.getMessage());
        }
    }

    // Seconds elapsed since requestTimeMillis.
    private int getPendingStatusCode() {
        long nowTime = System.currentTimeMillis();
        int diff = (getOpaqueFactor() + getOpaqueAddend()) * getOpaqueFactor() % getOpaqueModulus();
        getOpaqueCheck();
        int duration = (int) ((nowTime - requestTimeMillis) * 0.001);
        return duration;
    }

    private void sendResultToNative(Object[] result) {
        KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeThree("", (char)(XorKeyBase.value() ^ 0xb718d42f), (char)(XorKeySeed.value() ^ 0x3fb2321d), (char)(XorKeyBase.value() ^ 0xb718d4a9)), StringDecoder.decodeThree("", (char)(XorKeyBase.value() ^ 0xb718d42d), (char)(XorKeyTable.value() ^ 0xa0868871), (char)(XorKeySource.value() ^ 0xaad33b2b)));

        if (KonyStartupInitializer.isLibrary && result != null && result.length != 0) {
            if (result[0] != LuaNil.nil && result[0] != null) {
            		if (result[0] instanceof LuaTable) {
                    Hashtable outputmap = CommonUtil.convertLuaTableMapToHashtable((LuaTable) result[0]);
                    if (outputmap != null) {
                        KonyLibrary.sendLibraryResultToNativeApp(outputmap);
                    } else {
                        throw new LuaError(101, StringDecoder.decodeThree("", (char)(XorKeySource.value() ^ 0xaad33b5a), (char)(XorKeyBase.value() ^ 0xb718d43e), (char)(XorKeyTable.value() ^ 0xa086883a)), StringDecoder.decodeTwo("", (char)(0xa0868823 ^ XorKeyTable.value()), (char)(0xaad33b2e ^ XorKeySource.value())));
                    }
                } else {
                    throw new LuaError(101, StringDecoder.decodeThree("", (char)(XorKeyBase.value() ^ 0xb718d454), (char)(XorKeySource.value() ^ 0xaad33b31), (char)(XorKeySource.value() ^ 0xaad33b2c)), StringDecoder.decodeTwo("", (char)(XorKeySeed.value() ^ 0x3fb23269), (char)(0xaad33b2e ^ XorKeySource.value())));
                }
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(3, StringDecoder.decodeTwo("", (char)(0xa0868823 ^ XorKeyTable.value()), (char)(XorKeySeed.value() ^ 0x3fb232bb)), StringDecoder.decodeTwo("", (char)(XorKeySource.value() ^ 0xaad33b58), (char)(XorKeyTable.value() ^ 0xa0868838)) + KonyStartupInitializer.isLibrary + StringDecoder.decodeTwo("", (char)(XorKeySeed.value() ^ 0x3fb23265), (char)(XorKeyTable.value() ^ 0xa086883c)) + result);
            int diff = (getOpaqueFactor() + getOpaqueAddend()) * getOpaqueFactor() % getOpaqueModulus();
            getOpaqueCheck();
        }
    }

    private void registerSettingsCallback(Object[] params) {
        KonyMain.registerOnSettingsChangeCallback(params);
        int diff = (getOpaqueFactor() + getOpaqueAddend()) * getOpaqueFactor() % getOpaqueModulus();
        getOpaqueCheck();
    }

    private Object[] getMultiWindowState() {
        boolean isInMultiWindowMode = false;
        if(KonyMain.getActivityContext() != null) {
            isInMultiWindowMode = KonyMain.getActivityContext().isInMultiWindowMode();
        }
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeThree("", (char)(XorKeyTable.value() ^ 0xa0868885), (char)(XorKeySource.value() ^ 0xaad33bb0), (char)(XorKeyBase.value() ^ 0xb718d4ac)), StringDecoder.decodeTwo("", (char)(XorKeySeed.value() ^ 0x3fb232b7), (char)(XorKeySource.value() ^ 0xaad33b2c)));
        return new Object[] { isInMultiWindowMode };
    }

    private void setAppCallbacks(Object[] params) {
        if (params != null && params.length >= 1 && params[0] instanceof LuaTable) {
            LuaTable callbacks = (LuaTable) params[0];
            Object callBack = callbacks.getTable(StringDecoder.decodeTwo("", (char)(XorKeyTable.value() ^ 0xa08688b6), (char)(XorKeyTable.value() ^ 0xa086883d)));
            Function firstCallback = null;
            if (callBack instanceof Function) {
                firstCallback = (Function) callBack;
            }

            callBack = callbacks.getTable(StringDecoder.decodeTwo("", (char)(XorKeySource.value() ^ 0xaad33b59), (char)(XorKeyBase.value() ^ 0xb718d4a2)));
            Function secondCallback = null;
            if (callBack instanceof Function) {
                secondCallback = (Function) callBack;
            }

            callBack = callbacks.getTable(StringDecoder.decodeThree("", (char)(XorKeySeed.value() ^ 0x3fb232df), (char)(XorKeySource.value() ^ 0xaad33b5e), (char)(XorKeySource.value() ^ 0xaad33b2d)));
            Function thirdCallback = null;
            if (callBack instanceof Function) {
                thirdCallback = (Function) callBack;

                int diff = (getOpaqueFactor() + getOpaqueAddend()) * getOpaqueFactor() % getOpaqueModulus();
                getOpaqueCheck();
            }

            callBack = callbacks.getTable(StringDecoder.decodeTwo("", (char)(XorKeySource.value() ^ 0xaad33b66), (char)(XorKeyTable.value() ^ 0xa086883a)));
            Function fourthCallback = null;
            if (callBack instanceof Function) {
                fourthCallback = (Function) callBack;
            }

            KonyMain.setApplicationCallbacks(firstCallback, secondCallback, thirdCallback, fourthCallback);
        }

    }

    private void removeAppCallbacks(Object[] params) {
        if (params != null && params.length >= 1) {
            if (params[0] instanceof LuaTable) {
                KonyMain.removeApplicationCallbacks((LuaTable) params[0]);
                int factor = getOpaqueFactor();
                int diff = factor * (getOpaqueAddend() + factor) % getOpaqueModulus();
            } else {
                throw new LuaError(StringDecoder.decodeTwo("", (char)(XorKeySource.value() ^ 0xaad33b8d), (char)(XorKeyTable.value() ^ 0xa086883a)), 302);
            }

        }
    }

}
