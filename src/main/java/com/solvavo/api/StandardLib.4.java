package com.solvavo.api;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.os.Message;
import com.solvavo.android.KonyAppInitializer;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import java.util.Hashtable;
import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class StandardLib extends JSLibrary {

    private void setIdleTimeout(Object[] args) {
        long minutes = (long) ((Double) args[0]).intValue();
        int ninetyFour = getConstantNinetyFour();
        // Result is never used
        int unused = ninetyFour * (getConstantOne() + ninetyFour) % getConstantTwo();
        if (minutes <= 0L) {
            return;
        } else {
            final Function callback = (Function) args[1];
            KonyMain.registerIdleTimeout(60000L * minutes, new Runnable() {
                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = 7;
                    message.obj = callback;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("", LuaForm.getLuaForm(KonyMain.currentformID));
                    message.setData(bundle);
                    KonyMain.getLuaHandler().sendMessage(message);
                }
            });
        }
    }

    private boolean isClassPresent() {
        try {
            Class.forName(StringDecoder.decodePair("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d447),
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868838)));
        } catch (ClassNotFoundException e) {
            return false;
        } catch (Exception e) {
            throw e;
        }

        // Result is never used
        int unused = (getConstantNinetyFour() + getConstantOne()) * getConstantNinetyFour() % getConstantTwo();
        getConstantZero();
        return true;
    }

    private void setAppInitEvents(Object[] args) {
        try {
            if (args != null && args.length > 0 && args[0] != null) {
                Hashtable map = ((LuaTable) args[0]).map;
                int ninetyFour = getConstantNinetyFour();
                // Result is never used
                int unused = ninetyFour * (getConstantOne() + ninetyFour) % getConstantTwo();
                KonyAppInitializer.setAppInitializationEvents(map);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    private void addAppCallbacks(Object[] args) {
        if (args != null && args.length >= 1) {
            if (!(args[0] instanceof LuaTable)) {
                throw new LuaError(StringDecoder.decodeTriple("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232c6),
                        (char) (XorKeyProviderB.getKey() ^ 0xa0868807),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883f)), 302);
            }

            KonyMain.addApplicationCallbacks((LuaTable) args[0]);
            int ninetyFour = getConstantNinetyFour();
            // Result is never used
            int unused = ninetyFour * (getConstantOne() + ninetyFour) % getConstantTwo();
        }

    }

    private void runLibraryCall() {
        try {
            char first = (char) (XorKeyProviderD.getKey() ^ 0xb718d462);
            int key = XorKeyProviderA.getKey();
            char second = (char) (key ^ 0xaad33bcd);
            // Result is never used
            int unused = (getConstantNinetyFour() + getConstantOne()) * getConstantNinetyFour() % getConstantTwo();
            getConstantZero();
            this.openUriForPackage(StringDecoder.decodeTriple("",
                    first, second, (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)));
        } catch (ActivityNotFoundException e) {
            throw new LuaError(801,
                    StringDecoder.decodePair("",
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d465),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)),
                    StringDecoder.decodePair("",
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb232f7),
                            (char) (XorKeyProviderB.getKey() ^ 0xa0868838)) + e.getMessage());
        } catch (Exception e) {
            throw new LuaError(802,
                    StringDecoder.decodePair("",
                            (char) (XorKeyProviderB.getKey() ^ 0xa08688ca),
                            (char) (XorKeyProviderB.getKey() ^ 0xa0868839)),
                    StringDecoder.decodePair("",
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b9d),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab)) + e.getMessage());
        }
    }

    private Object[] getSetting(Object[] args) {
        return new Object[]{KonyMain.getSettingValue(args)};
    }
}
