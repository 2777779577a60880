package com.solvavo.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class StandardLib extends JSLibrary {
    public static final String print;
    public static final String type;
    public static final String exit;

    @Override
    public final Object[] execute(String name, Object[] params) {
        try {
            // Function names are matched by identity against interned, decoded names
            String command = name.intern();
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb23210),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b0))) {
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d441),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa086889d),
                                (char) (0xa086883a ^ XorKeyProviderB.nextKey())),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b26),
                                (char) (0xaad33b2d ^ XorKeyProviderA.nextKey())));
                LuaForm.resetForms();
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4d3),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b1)),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d475),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb23232),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b28)));
                return null;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d411),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb2321a),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2e))) {
                applyArguments(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868813),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33bac),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b6)),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232ee),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb2328c),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa086883f)));
                return null;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b80),
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d48c),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b2))) {
                runAction();
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232ab),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b02),
                                (char) (0xa086883d ^ XorKeyProviderB.nextKey())),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d429),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232bb)));
                return null;
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa0868809),
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086883d))) {
                processArguments(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868814),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868833)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d462),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b28)));
                return null;
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33beb),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232ba))) {
                handleArguments(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb23239),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4a2)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d40e),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4a3)));
                return null;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33bd1),
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d4df),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b1))) {
                exit();
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33bb0),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868838)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d490),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2f)));
                return null;
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d496),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2d))) {
                updateWithArguments(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33be1),
                                (char) (0xa086883b ^ XorKeyProviderB.nextKey())),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb23294),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d454),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4ab)));
                return null;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086885d),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb2328d),
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086883b))) {
                setApplicationProperties(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa086885c),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4a9)),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868861),
                                (char) (0xa086885c ^ XorKeyProviderB.nextKey()),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b2)));
                return null;
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086886a),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b20))) {
                undoFlexAutoRefreshProperty(params);
                KonyLogger logger = KonyApplication.getKonyLoggerInstance();
                String tag = StringDecoder.decodeChars("",
                        (char) (XorKeyProviderC.nextKey() ^ 0x3fb232f8),
                        (char) (XorKeyProviderB.nextKey() ^ 0xa0868839));
                char first = (char) (XorKeyProviderC.nextKey() ^ 0x3fb232fa);
                char second = (char) (XorKeyProviderB.nextKey() ^ 0xa0868842);
                char third = (char) (XorKeyProviderB.nextKey() ^ 0xa086883e);
                int base = getConstantNinetyFour();
                int opaque = base * (getConstantOne() + base) % getConstantTwo();
                logger.log(1, tag, StringDecoder.decodeTriple("", first, second, third));
                return null;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b27),
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d48b),
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d4ab))) {
                setDefaultListboxPadding(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa08688dc),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33beb),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4ae)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b60),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b29)));
                return null;
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086881b),
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d4ad))) {
                configureWithArguments(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33bf6),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2a)),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb23252),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb23270),
                                (char) (0xa086883b ^ XorKeyProviderB.nextKey())));
                return null;
            }
            if (command.equals(StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb23207),
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d405),
                    (char) (XorKeyProviderB.nextKey() ^ 0xa0868839)))) {
                registerArguments(params);
                KonyLogger logger = KonyApplication.getKonyLoggerInstance();
                String tag = StringDecoder.decodeTriple("",
                        (char) (XorKeyProviderB.nextKey() ^ 0xa0868888),
                        (char) (XorKeyProviderD.nextKey() ^ 0xb718d470),
                        (char) (XorKeyProviderD.nextKey() ^ 0xb718d4ae));
                int first = XorKeyProviderC.nextKey() ^ 0x3fb23246;
                int base = getConstantNinetyFour();
                int opaque = base * (getConstantOne() + base) % getConstantTwo();
                logger.log(1, tag, StringDecoder.decodeChars("",
                        (char) first,
                        (char) (XorKeyProviderA.nextKey() ^ 0xaad33b21)));
                return null;
            }
            if (command.equals(StringDecoder.decodeChars("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa0868818),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2c)))) {
                storeArguments(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb2326a),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b5)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868806),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868839)));
                return null;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb23214),
                    (char) (XorKeyProviderB.nextKey() ^ 0xa08688c2),
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086883d))) {
                return fetchResults();
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d4d5),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232eb),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2b))) {
                Object[] results = computeResults(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868899),
                                (char) (0xa086883b ^ XorKeyProviderB.nextKey())),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa08688bc),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d485),
                                (char) (0x3fb232b0 ^ XorKeyProviderC.nextKey())));
                return results;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa0868870),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33bf1),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b28))) {
                forwardArguments(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868885),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa086883f)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb2323a),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b2)));
                return null;
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb23268),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b4))) {
                Object[] results = evaluateArguments(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb23208),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa08688d3),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868838)),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb2322c),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4c2),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b6)));
                int opaque = (getConstantNinetyFour() + getConstantOne())
                        * getConstantNinetyFour()
                        % getConstantTwo();
                getConstantZero();
                return results;
            }
            int opaque = (getConstantNinetyFour() + getConstantOne())
                    * getConstantNinetyFour()
                    % getConstantTwo();
            getConstantZero();
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb23277),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b49),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2a))) {
                dispatchArguments(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868898),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4ae)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232ee),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b7)));
                return null;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086884d),
                    (char) (XorKeyProviderB.nextKey() ^ 0xa0868847),
                    (char) (XorKeyProviderB.nextKey() ^ 0xa0868838))) {
                runSecondaryAction();
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b9f),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa086883f)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868822),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa086883a)));
                return null;
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b1a),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2a))) {
                applyOptions(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d49a),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb2324c),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4aa)),
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b6c),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868805),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4a9)));
                return null;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d446),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33bf4),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2c))) {
                submitArguments(params);
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b36),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb23229),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2f)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d43a),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4a2)));
                return null;
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa0868854),
                    (char) (XorKeyProviderD.nextKey() ^ 0xb718d4ae))) {
                if (params != null && params.length != 0) {
                    Object[] result = new Object[1];
                    result[0] = getApplicationBehavior(params[0]);
                    KonyApplication.getKonyLoggerInstance().log(1,
                            StringDecoder.decodeChars("",
                                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232e4),
                                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b28)),
                            StringDecoder.decodeChars("",
                                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33bec),
                                    (char) (XorKeyProviderB.nextKey() ^ 0xa086883a)));
                    return result;
                }
                KonyApplication.getKonyLoggerInstance().log(3,
                        StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa0868886),
                                (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b1),
                                (char) (XorKeyProviderB.nextKey() ^ 0xa086883c)),
                        StringDecoder.decodeChars("",
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4a0),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4ac)) + params
                                + StringDecoder.decodeTriple("",
                                (char) (XorKeyProviderB.nextKey() ^ 0xa08688ec),
                                (char) (XorKeyProviderA.nextKey() ^ 0xaad33b72),
                                (char) (XorKeyProviderD.nextKey() ^ 0xb718d4ad)));
                return null;
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086881d),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2f)) || command
                    == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232dc),
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b2f))) {
                consumeArguments(params);
                return null;
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b01),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb2320d),
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086883f))) {
                return convertToBase64(params);
            }
            if (command == StringDecoder.decodeTriple("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa0868833),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb23269),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b7))) {
                return transformArguments(params);
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086880d),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b4))) {
                return queryState();
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb23216),
                    (char) (XorKeyProviderB.nextKey() ^ 0xa086883f))) {
                return print(params);
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderB.nextKey() ^ 0xa0868802),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b5))) {
                return type(params);
            }
            if (command == StringDecoder.decodeChars("",
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b12),
                    (char) (0xa086883d ^ XorKeyProviderB.nextKey()))) {
                return resolveArguments(params);
            }
            throw new LuaError(StringDecoder.decodeChars("",
                    (char) (XorKeyProviderA.nextKey() ^ 0xaad33b49),
                    (char) (XorKeyProviderC.nextKey() ^ 0x3fb232b3)), 108);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
}
