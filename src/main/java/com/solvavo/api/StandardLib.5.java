package com.solvavo.api;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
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
    private static int STATUS_REVIEW_READY;
    private static int STATUS_REVIEW_FAILED;
    private static int STATUS_NO_PLAY_CORE;

    private static int PLAY_SERVICES_DIRECT_CODE;
    private static int STATUS_PLAY_SERVICES_ERROR;

    public ReviewManager reviewManager;
    public ReviewInfo reviewInfo;
    long now;



    // Requests the in-app review info and reports the outcome to the script callback.
    private void launchReviewFlow(Object[] inputs)
    {
        Boolean forceRequest= Boolean.valueOf(false);
        if (inputs==null||inputs.length<=0||!(inputs[0] instanceof LuaTable))
        {
            throw new LuaError(101, StringDecoder.decodeTwo("",(char) (XorKeyProviderD.getKeyD() ^ 0xb718d45a),(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b2a)),StringDecoder.decodeThree("",(char) (XorKeyProviderB.getKeyB() ^ 0xa08688ea),(char) (XorKeyProviderB.getKeyB() ^ 0xa0868877),(char) (0x3fb232b1 ^ XorKeyProviderC.getKeyC())));
        }
        LuaTable customOptions = (LuaTable) inputs[0];
        Object _forceRequest = CommonUtil.getStrictBooleanValue(customOptions.getTable(StringDecoder.decodeTwo("",(char) (XorKeyProviderC.getKeyC() ^ 0x3fb23296),(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b2f))));
        if (_forceRequest!= null) {
            forceRequest = (Boolean) _forceRequest;
        }
        Object callback = customOptions.getTable(StringDecoder.decodeThree("",(char) (XorKeyProviderB.getKeyB() ^ 0xa0868830),(char) (XorKeyProviderB.getKeyB() ^ 0xa0868825),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d4a9)));
        if (!(callback instanceof Function))
        {
            throw new LuaError(101,StringDecoder.decodeThree("",(char) (XorKeyProviderC.getKeyC() ^ 0x3fb232e0),(char) (XorKeyProviderB.getKeyB() ^ 0xa086888d),(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b29)), StringDecoder.decodeThree("",(char) (XorKeyProviderB.getKeyB() ^ 0xa0868883),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d43a),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d4af)));
        }

        LuaTable resultTable = new LuaTable();
        if (!isClassPresent()) {
            resultTable.setTable(StringDecoder.decodeTwo("",(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b98),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d4a9)), STATUS_NO_PLAY_CORE);
            executeCallback(callback, resultTable);
            return;
        }
        int isGMSAvailable = checkPlayServicesAvailability();

        if(isGMSAvailable != PLAY_SERVICES_DIRECT_CODE) {

            if(isGMSAvailable == 0) {
                if (forceRequest || reviewInfo == null) {
                    reviewManager = ReviewManagerFactory.create(KonyMain.getAppContext());

                    reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            reviewInfo = task.getResult();
                            now = System.currentTimeMillis();
                            resultTable.setTable(StringDecoder.decodeTwo("",(char) (XorKeyProviderC.getKeyC() ^ 0x3fb2325d),(char) (XorKeyProviderB.getKeyB() ^ 0xa0868832)), STATUS_REVIEW_READY);
                            // value is never used
                            int base = getConstantNinetyFour();
                            int opaqueValue = base * (getConstantOne() + base) % getConstantTwo();
                            resultTable.setTable(StringDecoder.decodeThree("",(char) (XorKeyProviderD.getKeyD() ^ 0xb718d42d),(char) (XorKeyProviderA.getKeyA() ^ 0xaad33be0),(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b2b)), getPendingStatusCode());
                            executeCallback(callback, resultTable);
                        } else {
                            resultTable.setTable(StringDecoder.decodeThree("",(char) (XorKeyProviderD.getKeyD() ^ 0xb718d492),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d4cf),(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b2d)), STATUS_REVIEW_FAILED);
                            executeCallback(callback, resultTable);

                        }
                    });

                } else {
                    // value is never used
                    int base = getConstantNinetyFour();
                    int opaqueValue = base * (getConstantOne() + base) % getConstantTwo();
                    resultTable.setTable(StringDecoder.decodeThree("",(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b13),(char) (XorKeyProviderB.getKeyB() ^ 0xa0868868),(char) (0x3fb232b1 ^ XorKeyProviderC.getKeyC())), STATUS_REVIEW_READY);
                    resultTable.setTable(StringDecoder.decodeTwo("",(char) (XorKeyProviderD.getKeyD() ^ 0xb718d40a),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d4ac)), getPendingStatusCode());
                    executeCallback(callback, resultTable);
                }
            } else {
                resultTable.setTable(StringDecoder.decodeTwo("",(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b55),(char) (XorKeyProviderB.getKeyB() ^ 0xa086883c)), STATUS_PLAY_SERVICES_ERROR);
                resultTable.setTable(StringDecoder.decodeTwo("",(char) (XorKeyProviderB.getKeyB() ^ 0xa08688ab),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d4ab)), isGMSAvailable);
                executeCallback(callback, resultTable);

            }
            return;
        }

        resultTable.setTable(StringDecoder.decodeThree("",(char) (XorKeyProviderD.getKeyD() ^ 0xb718d485),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d400),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d4ae)), isGMSAvailable);
        executeCallback(callback, resultTable);
    }
}
