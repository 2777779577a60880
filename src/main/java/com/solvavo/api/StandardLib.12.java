package com.solvavo.api;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.SystemBarConfiguration;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaSkin;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class StandardLib extends JSLibrary {

    public static final String print;
    public static final String exit;
    private Context appContext;

    public void executeCallback(Object closure, LuaTable param) {
        if (closure != null) {
            KonyApplication.getKonyLoggerInstance().log(0,
                    (StringDecoder.decode("",
                            (char) (XorKeyProviderA.getKeyA() ^ 0xaad33bb4),
                            (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232bb))),
                    (StringDecoder.decode("",
                            (char) (XorKeyProviderD.getKeyD() ^ 0xb718d433),
                            (char) (XorKeyProviderB.getKeyB() ^ 0xa086883a))));
            // Hand the callback over to the Lua handler
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = closure;
            Bundle data = new Bundle();
            data.putSerializable((StringDecoder.decode("",
                    (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b52),
                    (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b2e))),
                    param);
            msg.setData(data);

            Handler luaHandler = KonyMain.getLuaHandler();
            int base = getConstantNinetyFour();
            int dm = base * (getConstantOne() + base) % getConstantTwo();
            luaHandler.sendMessage(msg);
        }
    }

    public void exit() {
        KonyApplication.getKonyLoggerInstance().log(0,
                (StringDecoder.decodeChars("",
                        (char) (XorKeyProviderC.getKeyC() ^ 0x3fb2324f),
                        (char) (XorKeyProviderC.getKeyC() ^ 0x3fb23219),
                        (char) (XorKeyProviderB.getKeyB() ^ 0xa086883d))),
                (StringDecoder.decodeChars("",
                        (char) (XorKeyProviderD.getKeyD() ^ 0xb718d472),
                        (char) (XorKeyProviderB.getKeyB() ^ 0xa086883f),
                        (char) (XorKeyProviderD.getKeyD() ^ 0xb718d4af))));

        Runnable exitApp = new Runnable() {
            @Override
            public void run() {
                try {
                    KonyMain.exit();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && appContext != null) {
                        Context context = appContext;
                        Method m = Class.forName(StringDecoder.decodeChars("",
                                (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232a1),
                                (char) (XorKeyProviderD.getKeyD() ^ 0xb718d4f3),
                                (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b7)))
                                .getMethod(StringDecoder.decode("",
                                        (char) (XorKeyProviderB.getKeyB() ^ 0xa086887d),
                                        (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b0)), new Class[0]);
                        Object result;
                        try {
                            result = m.invoke(context, new Object[0]);
                        } catch (InvocationTargetException invocationTargetException) {
                            throw invocationTargetException.getCause();
                        }
                        PackageManager packageManager = (PackageManager) result;
                        ActivityManager activityManager = (ActivityManager) appContext.getSystemService("");
                        for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
                            task.finishAndRemoveTask();
                        }
                    }
                } catch (Throwable throwable) {
                    throw rethrow(throwable);
                }
            }

            // Rethrows any throwable without declaring it
            private <T extends Throwable> RuntimeException rethrow(
                    Throwable thrown) throws T {
                throw (T) thrown;
            }
        };
        int dm = (getConstantNinetyFour() + getConstantOne()) * getConstantNinetyFour() % getConstantTwo();
        getConstantZero();
        KonyMain.runOnMainThread(exitApp);
    }

    @Override
    public String getNameSpace() {
        int base = getConstantNinetyFour();
        int dm = base * (getConstantOne() + base) % getConstantTwo();
        return null;
    }

    public final Object[] print(Object[] param) {

        Object[] retObj = new Object[]{LuaNil.nil};

        if (param == null || param.length <= 0) {
            // Log when print is called without parameters
            KonyApplication.getKonyLoggerInstance().jsLogPrint(0,
                    (StringDecoder.decode("",
                            (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b9a),
                            (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b1))),
                    (StringDecoder.decode("",
                            (char) (XorKeyProviderC.getKeyC() ^ 0x3fb2320e),
                            (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b20))));
        } else {
            for (int i = 0; i < param.length; i++) {
                if (param[i] != null && param[i] != LuaNil.nil) {
                    if (param[i] instanceof Double) {
                        Double d = ((Double) param[i]);
                        if ((long) (double)d == d) {
                            KonyApplication.getKonyLoggerInstance().jsLogPrint(0,
                                    (StringDecoder.decodeChars("", (char) (XorKeyProviderC.getKeyC() ^ 0x3fb2327b),
                                            (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232d4), (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b3))),
                                    (d.longValue() + StringDecoder.decode("",
                                            (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b8),
                                            (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b4))));
                        } else {
                            KonyApplication.getKonyLoggerInstance().jsLogPrint(0,
                                    (StringDecoder.decodeChars("",
                                            (char) (XorKeyProviderB.getKeyB() ^ 0xa08688b1),
                                            (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b37),
                                            (char) (XorKeyProviderB.getKeyB() ^ 0xa086883c))),
                                    (d.doubleValue()+ StringDecoder.decode("",(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b14),(char) (XorKeyProviderB.getKeyB() ^ 0xa0868839))));

                        }
                    } else if (param[i] instanceof LuaWidget) {
                        LuaWidget widget = (LuaWidget) param[i];
                        widget.print(StringDecoder.decode("",(char) (XorKeyProviderB.getKeyB() ^ 0xa08688cf),(char) (0xa086883e ^ XorKeyProviderB.getKeyB())));
                    } else if (param[i] instanceof LuaTable) {
                        LuaTable table = (LuaTable) param[i];
                        table.print(StringDecoder.decodeChars("",(char) (XorKeyProviderC.getKeyC() ^ 0x3fb23233),(char) (XorKeyProviderC.getKeyC() ^ 0x3fb2323a),(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b2b)));
                    } else {
                        KonyApplication.getKonyLoggerInstance().jsLogPrint(0,
                                (StringDecoder.decode("",(char) (XorKeyProviderD.getKeyD() ^ 0xb718d4ac),(char) (0xa086883e ^ XorKeyProviderB.getKeyB()))),
                                (param[i].toString()+(StringDecoder.decode("",(char) (XorKeyProviderB.getKeyB() ^ 0xa0868896),(char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b5)))));

                    }
                } else {
                    int base = getConstantNinetyFour();
                    int dm = base * (getConstantOne() + base) % getConstantTwo();
                    KonyApplication.getKonyLoggerInstance().jsLogPrint(0,
                            (StringDecoder.decodeChars("",(char) (XorKeyProviderC.getKeyC() ^ 0x3fb2322b),(char) (XorKeyProviderC.getKeyC() ^ 0x3fb23230),(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b2d))),
                            (StringDecoder.decode("",(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b23),(char) (XorKeyProviderB.getKeyB() ^ 0xa086883a))));
                }

            }
        }
        return retObj;
    }

    public void setApplicationProperties(Object[] param) {
        if (param != null && param.length != 0) {
            LuaTable appProps = (LuaTable) param[0];
            Object sbc = (Object) appProps.getTable(LuaForm.ATTR_FORM_STATUS_BAR_COLOR);
            if (sbc != LuaNil.nil) {
                SystemBarConfiguration.setAppStatusBarColor(LuaSkin.convertRGBAtoARGB(sbc));
            } else {
                SystemBarConfiguration.unSetAppStatusBarColor();
            }
            Object nbc = (Object) appProps.getTable(LuaForm.ATTR_FORM_NAVIGATION_BAR_COLOR);

            boolean btemp = false;
            try {
                btemp = (Pattern.compile(StringDecoder.decodeChars("",
                        (char) (XorKeyProviderA.getKeyA() ^ 0xaad33bb1),
                        (char) (XorKeyProviderD.getKeyD() ^ 0xb718d421),
                        (char) (XorKeyProviderD.getKeyD() ^ 0xb718d4ad)))
                        .matcher(nbc.toString())
                        .matches());
            } catch (PatternSyntaxException pe) {
                KonyApplication.getKonyLoggerInstance().log(2,
                        (StringDecoder.decodeChars("",(char) (XorKeyProviderD.getKeyD() ^ 0xb718d4ed),(char) (XorKeyProviderD.getKeyD() ^ 0xb718d478),(char) (XorKeyProviderB.getKeyB() ^ 0xa086883c))),
                        (Log.getStackTraceString(pe)));
            }

            if (nbc != null && btemp == true) {
                int nbc_col = (LuaSkin.convertRGBAtoARGB(nbc));
                int gh = (getConstantNinetyFour() + getConstantOne())*getConstantNinetyFour()%getConstantTwo();
                getConstantZero();
                SystemBarConfiguration.setAppNavigationBarColor(nbc_col);
            } else {
                SystemBarConfiguration.unSetAppNavigationBarColor();
            }

            Object sb = (Object) appProps.getTable(LuaForm.ATTR_FORM_STATUS_BAR_HIDDEN);
            Object systemUIConfig = (Object) appProps.getTable(LuaForm.ATTR_FORM_SYSTEM_UI_CONFIG);
            systemUIConfig = CommonUtil.getConvertedParamValue(systemUIConfig, 1);
            if (systemUIConfig != null && (Double) systemUIConfig >= 0 && (Double) systemUIConfig <= 0x13) {
                SystemBarConfiguration.setAppSystemUiFlags(((Double) systemUIConfig).intValue());
            } else if (sb != LuaNil.nil) {
                Boolean sbh = (Boolean) CommonUtil.getConvertedParamValue(sb, 0);
                SystemBarConfiguration.setAppStatusBarHidden(sbh);
            } else {          //unset
                SystemBarConfiguration.unSetAppStatusBarHidden();
                SystemBarConfiguration.unSetAppSystemUiFlags();
            }
        }
    }

    public void setDefaultListboxPadding(Object[] param){
        if(param != null &&  param.length != 0){
            Object temp = CommonUtil.getStrictBooleanValue(param[0]);
            if (temp != null){
                KonyMain.isDefaultListboxPaddingEnabled = (Boolean) temp;
            }
        }
    }
}
