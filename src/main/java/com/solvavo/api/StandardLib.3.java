package com.solvavo.api;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyWidgetUtils;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaSkin;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.js.api.JSFingerPrintLib;
import com.solvavo.js.api.JSMapUtilsLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class StandardLib extends JSLibrary {
    // Settings applied from the application configuration are recorded in this table.
    private static LuaTable applicationBehaviors;

    private static void applyAppConfig(Object[] paramTable) {
        // Entry check: ‘params’ table exists and the first entry holds a configuration object.
        if (paramTable == null ||
            paramTable.length < 1 ||
            paramTable[0] == LuaNil.nil)
        {
            return;
        }
        
        KonyLogger klogger = KonyApplication.getKonyLoggerInstance();
        klogger.log(0, StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868822), (char) (XorKeyProviderD.key() ^ 0xb718d4ac)), 
                new StringBuilder().append(StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868813), (char) (XorKeyProviderD.key() ^ 0xb718d4ae))).append(paramTable).toString());

        LuaTable paramsTable = (LuaTable) paramTable[0];
        
        // 1) Hide or show the default loading indicator.
        Object SimpleIndicator = paramsTable.getTable(StringDecoder.decodeRange("", (char) (XorKeyProviderC.key() ^ 0x3fb232e4), (char) (XorKeyProviderC.key() ^ 0x3fb23296), (char) (XorKeyProviderA.key() ^ 0xaad33b2d)));

        if (SimpleIndicator == LuaNil.nil) {
            // Opaque arithmetic; the results are not used.
            int w, magic;
			w = (opaqueBase() + opaqueIncrement()) * opaqueBase();
            magic = w % opaqueModulus();
            opaqueStep();
            SimpleIndicator = paramsTable.getTable(StringDecoder.decodeRange("", (char) (XorKeyProviderA.key() ^ 0xaad33b79), (char) (XorKeyProviderC.key() ^ 0x3fb2327c), (char) (XorKeyProviderD.key() ^ 0xb718d4ae)));

			w = (opaqueBase() + opaqueIncrement()) * opaqueBase();
            magic = w % opaqueModulus();
            opaqueStep();
        }

        if (SimpleIndicator != LuaNil.nil) {
            applicationBehaviors.setTable(StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa08688db), (char) (XorKeyProviderB.key() ^ 0xa086883b)),
                    SimpleIndicator);
            KonyMain.hideDefaultLoadingIndicator = (Boolean) SimpleIndicator;
        }

        // 2) Toggle logging framework.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decodeRange("", (char) (XorKeyProviderB.key() ^ 0xa0868812), (char) (XorKeyProviderD.key() ^ 0xb718d4e8), (char) (XorKeyProviderC.key() ^ 0x3fb232b5)));

        if (SimpleIndicator != LuaNil.nil) {
            applicationBehaviors.setTable(StringDecoder.decodeRange("", (char) (XorKeyProviderB.key() ^ 0xa0868802), (char) (XorKeyProviderB.key() ^ 0xa08688b0), (char) (XorKeyProviderC.key() ^ 0x3fb232b2)),
                    SimpleIndicator);
            if (StringDecoder.decodeRange("", (char) (XorKeyProviderA.key() ^ 0xaad33b8e), (char) (XorKeyProviderC.key() ^ 0x3fb232a4), (char) (XorKeyProviderC.key() ^ 0x3fb232b5)).equalsIgnoreCase(SimpleIndicator.toString())) {
                KonyApplication.getKonyLoggerInstance().enableLoggerFramework(true);
            } else {
                KonyApplication.getKonyLoggerInstance().enableLoggerFramework(false);
            }
        }

        // 3) Set the application-level loading indicator colour.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb2327e), (char) (XorKeyProviderD.key() ^ 0xb718d4af)));

        if (SimpleIndicator == LuaNil.nil) {
            SimpleIndicator = paramsTable.getTable(StringDecoder.decodeRange("", (char) (XorKeyProviderD.key() ^ 0xb718d48d), (char) (XorKeyProviderC.key() ^ 0x3fb232e9), (char) (XorKeyProviderB.key() ^ 0xa086883d)));
        }

        if (SimpleIndicator != LuaNil.nil) {
            applicationBehaviors.setTable(StringDecoder.decodeRange("", (char) (XorKeyProviderB.key() ^ 0xa086887c), (char) (XorKeyProviderB.key() ^ 0xa0868891), (char) (XorKeyProviderA.key() ^ 0xaad33b2e)),
                    SimpleIndicator);

            // Two preset keywords; otherwise a value matching the pattern is converted from RGBA.
            if (SimpleIndicator.toString().equalsIgnoreCase(StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b85), (char) (XorKeyProviderD.key() ^ 0xb718d4ae)))) {
                LuaForm.bAppLevelIndicatorColorSet = true;
                LuaForm.appLevelIndicatorColor = Color.GRAY;
            } else if (SimpleIndicator.toString()
                    .equalsIgnoreCase(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232de), (char) (XorKeyProviderC.key() ^ 0x3fb232b4)))) {
                LuaForm.bAppLevelIndicatorColorSet = true;
                LuaForm.appLevelIndicatorColor = Color.WHITE;
            } else {
                try {
                    Pattern colorCheckPattern = Pattern.compile(StringDecoder.decodeRange("", (char) (XorKeyProviderC.key() ^ 0x3fb23282), (char) (XorKeyProviderB.key() ^ 0xa086888d), (char) (XorKeyProviderB.key() ^ 0xa086883d)));

                    if (colorCheckPattern.matcher(SimpleIndicator.toString()).matches()) {
                        LuaForm.appLevelIndicatorColor = LuaSkin.convertRGBAtoARGB(SimpleIndicator);
                        LuaForm.bAppLevelIndicatorColorSet = true;
                    }
                } catch (PatternSyntaxException pse) {
                    KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33bfd), (char) (XorKeyProviderB.key() ^ 0xa0868838)), Log.getStackTraceString(pse));
                }
            }
        }

        // 4) Strict boolean setting, only recorded in the behaviours table.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa08688f3), (char) (XorKeyProviderC.key() ^ 0x3fb232b6)));

        if (SimpleIndicator != null && SimpleIndicator != LuaNil.nil) {
            SimpleIndicator = CommonUtil.getStrictBooleanValue(SimpleIndicator);
            if (SimpleIndicator != null) {
                applicationBehaviors.setTable(StringDecoder.decodeRange("", (char) (XorKeyProviderA.key() ^ 0xaad33b01), (char) (XorKeyProviderB.key() ^ 0xa086882e), (char) (XorKeyProviderD.key() ^ 0xb718d4aa)), SimpleIndicator);
            }
        }

        // 5) Retain space on hide.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb2329f), (char) (XorKeyProviderC.key() ^ 0x3fb232b6)));

        if (SimpleIndicator != null &&
            SimpleIndicator != LuaNil.nil)
        {
            applicationBehaviors.setTable(StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b8a), (char) (XorKeyProviderA.key() ^ 0xaad33b2f)),
                    SimpleIndicator);

            if (SimpleIndicator instanceof Boolean) {
                LuaWidget.setRetainSpaceOnHide(((Boolean) SimpleIndicator) ? 1 : 0);
            }
        }

        // 6) Container‑weight behaviour.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b1e), (char) (XorKeyProviderC.key() ^ 0x3fb232b2)));

        if (SimpleIndicator != LuaNil.nil &&
            SimpleIndicator instanceof Boolean)
        {
            applicationBehaviors.setTable(StringDecoder.decodeRange("", (char) (XorKeyProviderA.key() ^ 0xaad33bee), (char) (XorKeyProviderB.key() ^ 0xa08688e8), (char) (XorKeyProviderD.key() ^ 0xb718d4ad)),
                    SimpleIndicator);
            KonyWidgetUtils.marginsIncludedInWidgetContainerWeight = (Boolean) SimpleIndicator;
        }

        // 7) Solvavo API level.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b02), (char) (XorKeyProviderB.key() ^ 0xa0868833)));

        SimpleIndicator = CommonUtil.getConvertedParamValue(SimpleIndicator, 1);

        if (SimpleIndicator != null) {
            applicationBehaviors.setTable(StringDecoder.decodeRange("", (char) (XorKeyProviderC.key() ^ 0x3fb232bf), (char) (XorKeyProviderC.key() ^ 0x3fb23233), (char) (XorKeyProviderC.key() ^ 0x3fb232b3)),
                    SimpleIndicator);
            KonyMain.konyAPILevel = ((Double) SimpleIndicator).intValue();
        }

        // 8) Flex auto‑refresh toggle.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b8b), (char) (XorKeyProviderC.key() ^ 0x3fb232bb)));

        if (SimpleIndicator != LuaNil.nil &&
            SimpleIndicator instanceof Boolean)
        {
            applicationBehaviors.setTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb23234), (char) (XorKeyProviderC.key() ^ 0x3fb232b0)),
                    SimpleIndicator);
            KonyMain.isFlexAutoRefreshEnabled = (Boolean) SimpleIndicator;
        }

        // 9) I18N layout config.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b98), (char) (XorKeyProviderA.key() ^ 0xaad33b2d)));

        if (SimpleIndicator != LuaNil.nil &&
            SimpleIndicator instanceof Boolean)
        {
            applicationBehaviors.setTable(StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868885), (char) (XorKeyProviderC.key() ^ 0x3fb232b4)),
                    SimpleIndicator);
            KonyMain.isI18nLayoutConfigEnabled = (Boolean) SimpleIndicator;
        }

        // 10) Separate child‑app data.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb2327d), (char) (XorKeyProviderA.key() ^ 0xaad33b28)));

        if (SimpleIndicator != LuaNil.nil && SimpleIndicator instanceof Boolean) {
            applicationBehaviors.setTable(StringDecoder.decodeRange("", (char) (XorKeyProviderB.key() ^ 0xa0868889), (char) (XorKeyProviderA.key() ^ 0xaad33b92), (char) (XorKeyProviderB.key() ^ 0xa086883a)),
                    SimpleIndicator);
            KonyMain.separateChildAppData = (Boolean) SimpleIndicator;
        }

        // 11) Map pin search routes.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decodeRange("", (char) (XorKeyProviderC.key() ^ 0x3fb232c7), (char) (XorKeyProviderA.key() ^ 0xaad33bce), (char) (XorKeyProviderD.key() ^ 0xb718d4ad)));

        if (SimpleIndicator != LuaNil.nil && SimpleIndicator instanceof Boolean) {
            applicationBehaviors.setTable(StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d48a), (char) (XorKeyProviderA.key() ^ 0xaad33b2a)),
                    SimpleIndicator);
            JSMapUtilsLib.respectPinningForMapSearchRoutes = (Boolean) SimpleIndicator;
        }

        // 12) Boolean setting, only recorded in the behaviours table.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232f5), (char) (XorKeyProviderB.key() ^ 0xa086883a)));

        if (SimpleIndicator != LuaNil.nil &&
            SimpleIndicator instanceof Boolean)
        {
            applicationBehaviors.setTable(StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d432), (char) (XorKeyProviderC.key() ^ 0x3fb232b6)),
                    SimpleIndicator);
        }

        // 13) Boolean setting, only recorded in the behaviours table.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decodeRange("", (char) (XorKeyProviderC.key() ^ 0x3fb2321e), (char) (XorKeyProviderD.key() ^ 0xb718d46a), (char) (XorKeyProviderC.key() ^ 0x3fb232b1)));

        if (SimpleIndicator != LuaNil.nil && SimpleIndicator instanceof Boolean) {
            applicationBehaviors.setTable(StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa086887e), (char) (XorKeyProviderC.key() ^ 0x3fb232b3)),
                    SimpleIndicator);
        }

        // 14) System‑gesture behaviour.
        String tmp = StringDecoder.decodeRange("", (char) (XorKeyProviderB.key() ^ 0xa08688fd), (char) (XorKeyProviderA.key() ^ 0xaad33bc8), (char) (XorKeyProviderB.key() ^ 0xa086883c));
        SimpleIndicator = paramsTable.getTable(tmp);
        Object enable = CommonUtil.getStrictBooleanValue(SimpleIndicator);
        if (enable != null) {
            applicationBehaviors.setTable(StringDecoder.decodeRange("", (char) (XorKeyProviderC.key() ^ 0x3fb2321e), (char) (XorKeyProviderA.key() ^ 0xaad33b60), (char) (XorKeyProviderA.key() ^ 0xaad33b28)),
                    SimpleIndicator);
            KonyMain.enableSystemGesture = (Boolean) enable;
        }

        // 15) Close keyboard on UI thread.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232df), (char) (XorKeyProviderC.key() ^ 0x3fb232b3)));
        Object closeKeyboard = CommonUtil.getStrictBooleanValue(SimpleIndicator);
        if (closeKeyboard != null) {
            applicationBehaviors.setTable(StringDecoder.decodeRange("", (char) (XorKeyProviderA.key() ^ 0xaad33b2a), (char) (XorKeyProviderC.key() ^ 0x3fb232a0), (char) (XorKeyProviderA.key() ^ 0xaad33b2b)),
                    SimpleIndicator);
            KonyMain.bCloseKeyBoardInUIthread = (Boolean) closeKeyboard;
        }

        // 16) Skip keyboard close if a WebView is focused.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decodeRange("", (char) (XorKeyProviderB.key() ^ 0xa0868830), (char) (XorKeyProviderA.key() ^ 0xaad33b81), (char) (XorKeyProviderA.key() ^ 0xaad33b29)));
        Object bSkipCloseKeyBoardIfWebViewInFocus = CommonUtil.getStrictBooleanValue(SimpleIndicator);
        if (bSkipCloseKeyBoardIfWebViewInFocus != null) {
            applicationBehaviors.setTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232a8), (char) (XorKeyProviderC.key() ^ 0x3fb232b3)),
                    SimpleIndicator);
            KonyMain.bSkipCloseKeyBoardIfWebViewInFocus = (Boolean) bSkipCloseKeyBoardIfWebViewInFocus;
        }

        // 17) Filter touches while the window is obscured.
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb23297), (char) (XorKeyProviderA.key() ^ 0xaad33b20)));
        Object filterTouches = CommonUtil.getStrictBooleanValue(SimpleIndicator);
        if (filterTouches != null) {
            applicationBehaviors.setTable(StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232b0), (char) (XorKeyProviderA.key() ^ 0xaad33b2d)),
                    SimpleIndicator);
            KonyMain actContext = KonyMain.getActContext();
            if (actContext != null) {
                View rootView = ((Activity) actContext).getWindow().getDecorView().getRootView();
                rootView.setFilterTouchesWhenObscured((Boolean) filterTouches);
                if (!rootView.getFilterTouchesWhenObscured()) {
                    rootView.setFilterTouchesWhenObscured(false);
                }
            }
        }

        //Enable experimental Biometric Identification
        SimpleIndicator = paramsTable.getTable(StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33bde), (char) (XorKeyProviderC.key() ^ 0x3fb232b3)));
        Object bEnableExperimentalBiometric = CommonUtil.getStrictBooleanValue(SimpleIndicator);
        if(bEnableExperimentalBiometric != null) {
            JSFingerPrintLib.Companion.setEnableExperimentalBiometricAPI((Boolean) bEnableExperimentalBiometric);
        }

    }

}
