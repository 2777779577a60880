package com.solvavo.api;

import android.content.Intent;
import android.net.Uri;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class StandardLib extends JSLibrary {

    private static int ERROR_CODE_791;
    private static int ERROR_CODE_792;
    private static int ERROR_CODE_793;
    private static int ERROR_CODE_794;

    private void launchActivityIntent(Object[] params) {
        try {
            final KonyMain activity;
            final LuaTable result;
            if (params.length <= 0 || !(params[0] instanceof LuaTable)) {
                throw new LuaError(101,
                        StringDecoder.decode("",
                                (char) (XorKeyProviderB.getKey() ^ 0xa0868809),
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33bcc),
                                (char) (0x3fb232b6 ^ XorKeyProviderC.getKey())),
                        StringDecoder.decodePair("",
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d405),
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)));
            }
            final LuaTable args = (LuaTable) params[0];
            final Object actionObject = args.getTable(
                    StringDecoder.decode("",
                            (char) (XorKeyProviderB.getKey() ^ 0xa08688d2),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b46),
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb232b1))
            );
            final Object callbackObject = args.getTable(
                    StringDecoder.decode("",
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d44d),
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb2326a),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c))
            );
            final String action;
            if (callbackObject instanceof Function && actionObject instanceof String) {
                action = (String) actionObject;
            } else {
                throw new LuaError(101,
                        StringDecoder.decode("",
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d427),
                                (char) (XorKeyProviderB.getKey() ^ 0xa086888e),
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab)),
                        StringDecoder.decode("",
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b07),
                                (char) (XorKeyProviderC.getKey() ^ 0x3fb23247),
                                (char) (0xa086883d ^ XorKeyProviderB.getKey())));
            }
            result = new LuaTable();
            try {
                activity = KonyMain.getActivityContext();
                if (activity == null) {
                    result.setTable(
                            StringDecoder.decodePair("",
                                    (char) (XorKeyProviderA.getKey() ^ 0xaad33bd2),
                                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4a2)),
                            ERROR_CODE_794
                    );
                    CommonUtil.raiseCallback(result, (Function) callbackObject);
                    return;
                }
                Intent intent;
                // Reports back to the script once the launched activity returns a result
                ActivityResultListener listener = new ActivityResultListener() {
                    @Override
                    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
                        if (activity != null) {
                            activity.registerActivityResultListener(requestCode, null);
                        }
                        result.setTable("", ERROR_CODE_793);
                        CommonUtil.raiseCallback(result, (Function) callbackObject);
                    }
                };
                if (action.equalsIgnoreCase(StringDecoder.decode("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b98),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232ce),
                        (char) (0xaad33b2c ^ XorKeyProviderA.getKey())))) {
                    activity.registerActivityResultListener(8111, listener);
                    intent = new Intent(StringDecoder.decode("",
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b77),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b55),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)));
                    activity.startActivityForResult(intent, 8111);
                } else if (action.equalsIgnoreCase(StringDecoder.decodePair("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4bd),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883a)))) {
                    intent = new Intent(
                            StringDecoder.decodePair("",
                                    (char) (XorKeyProviderB.getKey() ^ 0xa0868866),
                                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)),
                            Uri.parse(StringDecoder.decodePair("",
                                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b5a),
                                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4af))
                                    + KonyMain.getAppContext().getPackageName())
                    );
                    activity.startActivity(intent);
                } else if (action.equalsIgnoreCase(StringDecoder.decode("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232bf),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33bc4),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)))) {
                    intent = new Intent(
                            StringDecoder.decodePair("",
                                    (char) (XorKeyProviderD.getKey() ^ 0xb718d415),
                                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232bb)),
                            Uri.parse(StringDecoder.decodePair("",
                                    (char) (XorKeyProviderC.getKey() ^ 0x3fb23254),
                                    (char) (XorKeyProviderB.getKey() ^ 0xa086883a))
                                    + KonyMain.getAppContext().getPackageName())
                    );
                    activity.startActivity(intent);
                } else if (action.equalsIgnoreCase(StringDecoder.decode("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232c8),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33bb6),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)))) {
                    activity.registerActivityResultListener(8112, listener);
                    intent = new Intent(StringDecoder.decode("",
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4f1),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4df),
                            (char) (0xa086883d ^ XorKeyProviderB.getKey())));
                    activity.startActivityForResult(intent, 8112);
                } else {
                    activity.registerActivityResultListener(8111, listener);
                    intent = new Intent(StringDecoder.decodePair("",
                            (char) (XorKeyProviderB.getKey() ^ 0xa0868856),
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)));
                    activity.startActivityForResult(intent, 8111);
                }
                result.setTable(
                        StringDecoder.decode("",
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d450),
                                (char) (XorKeyProviderB.getKey() ^ 0xa0868849),
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)),
                        ERROR_CODE_791
                );
                CommonUtil.raiseCallback(result, (Function) callbackObject);
            } catch (Exception e) {
                result.setTable(
                        StringDecoder.decode("",
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d4d5),
                                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b8),
                                (char) (0xa086883a ^ XorKeyProviderB.getKey())),
                        ERROR_CODE_792
                );
                CommonUtil.raiseCallback(result, (Function) callbackObject);
                KonyApplication.getKonyLoggerInstance().log(
                        2,
                        StringDecoder.decode("",
                                (char) (XorKeyProviderB.getKey() ^ 0xa086887a),
                                (char) (XorKeyProviderC.getKey() ^ 0x3fb2323b),
                                (char) (0x3fb232b6 ^ XorKeyProviderC.getKey())),
                        e.getMessage()
                );
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public static int getConstantNinetyFour() {
        return 94;
    }

    public static int getConstantTwo() {
        return 2;
    }

    public static int getConstantZero() {
        return 0;
    }

    public static int getConstantOne() {
        return 1;
    }
}
