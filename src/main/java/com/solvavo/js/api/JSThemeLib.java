/*
 * Exposes theme operations to the script runtime. execute() picks a handler by method name, each
 * handler checks its argument array and calls the Themes utility, and results return either as an
 * Object[] or through success and error Function callbacks. In this class, callbacks are never
 * invoked directly: each one is wrapped in an Android Message and posted to the handler from
 * KonyMain.getLuaHandler(). When a theme switch or deletion changes what is on screen, the current
 * LuaForm is refreshed or rebuilt inside a Runnable passed to KonyMain.runOnMainThread, and the
 * success callback is posted only after that work. Most handlers raise LuaError with code 11001
 * when the argument count is wrong.
 */
package com.solvavo.js.api;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.util.Themes;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * A JSLibrary whose single entry point is execute(method, args). It keeps no per-call state, so
 * each call works only from its own argument array and from what Themes reports.
 */
public class JSThemeLib extends JSLibrary {
    private static final String INIT_VALUE;

    static {
        // The lookup always fails; the error is ignored.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
        // Computed once, when the class loads, from two characters. Each character is derived by
        // XORing a provider key with a constant.
        INIT_VALUE = StringDecoder.decodeWithTwoChars("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33bd8),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b));
    }

    /**
     * Copies the Themes list into a LuaTable sized to the list count. A null list yields null, and
     * execute then returns null instead of a one-element array.
     */
    private LuaTable getAvailableThemesTable() {
        LuaTable table;
        Vector<String> list = Themes.getAvailableThemes();
        if (list != null) {
            table = new LuaTable(list.size(), 0);
            table.addAll(list);
        } else {
            table = null;
        }
        return table;
    }

    /**
     * Requires exactly one argument. A nil id returns false without consulting Themes, so a call
     * with nil yields false rather than an error.
     */
    private boolean isThemePresent(Object[] args) {
        boolean ret = false;
        String id = null;
        if (args == null || args.length != 1) {
            // Every LuaError thrown in this class uses code 11001, and in every case it is raised
            // for a wrong argument count.
            throw new LuaError(StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4eb),
                    (char) (XorKeyProviderB.getKey() ^ 0xa086886c),
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868838)), 11001);
        }
        if (args[0] != LuaNil.nil) {
            // A non-nil argument that is not a String fails this cast with ClassCastException, not
            // LuaError.
            id = (String) args[0];
        }
        if (id != null) {
            ret = Themes.isThemePresent(id);
        }
        return ret;
    }

    /**
     * Expects (themeId, successFn, errorFn). A callback passed as nil becomes null and is then
     * skipped.
     */
    private void setTheme(Object[] args) {
        if (args == null || args.length != 3) {
            throw new LuaError(StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb23295),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4fb),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232b1)), 11001);
        }
        // Unlike the two callbacks, the id is not compared with LuaNil.nil before the cast, so
        // only a Java null reaches the null check below.
        String sThemeId = (String) args[0];
        Function functionSuccess = null;
        if (args[1] != LuaNil.nil) {
            functionSuccess = (Function) args[1];
        }
        Function functionError = null;
        if (args[2] != LuaNil.nil) {
            functionError = (Function) args[2];
        }
        // For a null id, the error callback (if any) receives code -1. Both paths return without
        // touching Themes.
        if (sThemeId == null) {
            if (functionError != null) {
                sendErrorCallback(functionError, -1, StringDecoder.decodeWithThreeChars("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb2326d),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232a7),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f)));
                return;
            }
            return;
        }
        // A load is skipped only when the requested id is already current and is prebundled. For
        // example, with current theme t1 prebundled, setTheme(t1) goes straight to the success
        // callback, while setTheme(t2), or t1 when it is not prebundled, reloads the theme.
        boolean differentId = !sThemeId.equals(Themes.getCurrentThemeId());
        if (differentId || !Themes.isPrebundledTheme(sThemeId)) {
            // The captured local must be effectively final for the anonymous Runnable, and
            // functionSuccess is assigned twice, so a final copy is made.
            final Function functionSuccessCopy = functionSuccess;
            // If loadTheme fails, no form refresh happens; only the error callback, if present,
            // receives -1.
            if (Themes.loadTheme(sThemeId)) {
                KonyMain.runOnMainThread(new Runnable() {
                    static {
                        try {
                            Class.forName("");
                        } catch (NoClassDefFoundError | ClassNotFoundException e) {
                        }
                    }

                    @Override
                    public void run() {
                        // The form is looked up from KonyMain.currentformID when the Runnable
                        // runs, so it is whichever form is current then. The refresh happens
                        // before the success callback is posted.
                        LuaForm currentLuaForm = LuaForm.getLuaForm(KonyMain.currentformID);
                        if (currentLuaForm != null) {
                            currentLuaForm.refresh();
                        }
                        if (functionSuccessCopy != null) {
                            JSThemeLib.this.sendSuccessCallback(functionSuccessCopy);
                        }
                    }
                });
            } else if (functionError != null) {
                sendErrorCallback(functionError, -1, StringDecoder.decodeWithTwoChars("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33bfb),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883c)));
            }
        } else if (functionSuccess != null) {
            // An already-active prebundled theme counts as success immediately, with no reload and
            // no refresh.
            sendSuccessCallback(functionSuccess);
        }
    }

    /**
     * Expects (themeId, successFn, errorFn) and returns true only when Themes.deleteTheme
     * succeeds. A null id or a failed delete returns false, which execute hands back to the
     * script.
     */
    private boolean deleteTheme(Object[] args) {
        boolean result = false;
        if (args == null || args.length != 3) {
            throw new LuaError(StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb2324e),
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868832)), 11001);
        }
        String sThemeId = null;
        if (args[0] != LuaNil.nil) {
            sThemeId = (String) args[0];
        }
        Function functionSuccess = null;
        if (args[1] != LuaNil.nil) {
            functionSuccess = (Function) args[1];
        }
        Function functionError = null;
        if (args[2] != LuaNil.nil) {
            functionError = (Function) args[2];
        }
        // With a null id and no error callback, the method falls through and still returns false,
        // silently.
        if (sThemeId == null) {
            if (functionError != null) {
                sendErrorCallback(functionError, -1, StringDecoder.decodeWithThreeChars("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4a6),
                        (char) (XorKeyProviderB.getKey() ^ 0xa0868812),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b1)));
                return false;
            }
        } else {
            // Holds the id being deleted, whatever the variable name suggests. It is compared with
            // the id Themes reports as current after the delete.
            String currentThemeId = (String) args[0];
            if (Themes.deleteTheme((String) args[0])) {
                if (currentThemeId.equals(Themes.getCurrentThemeId())) {
                    // When the deleted theme was the current one, another theme, named by a
                    // StringDecoder string, is loaded so the screen keeps a theme. The boolean
                    // result of this load is not checked.
                    Themes.loadTheme(StringDecoder.decodeWithThreeChars("",
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b3f),
                            (char) (XorKeyProviderB.getKey() ^ 0xa0868860),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac)));
                    final Function functionSuccessCopy = functionSuccess;
                    // The form rebuild must run on the main thread, and the success callback is
                    // posted from there so the script hears of success only after the rebuild.
                    KonyMain.runOnMainThread(new Runnable() {
                        static {
                            try {
                                Class.forName("");
                            } catch (NoClassDefFoundError | ClassNotFoundException e) {
                            }
                        }

                        @Override
                        public void run() {
                            LuaForm currentLuaForm = LuaForm.getLuaForm(KonyMain.currentformID);
                            if (currentLuaForm != null) {
                                // cleanup runs before restore. System.gc() between them only
                                // requests a collection.
                                currentLuaForm.cleanup();
                                System.gc();
                                currentLuaForm.restore();
                            }
                            if (functionSuccessCopy != null) {
                                JSThemeLib.this.sendSuccessCallback(functionSuccessCopy);
                            }
                        }
                    });
                } else {
                    // Deleting a theme that is not current needs no UI work, so success is
                    // reported at once.
                    if (functionSuccess != null) {
                        sendSuccessCallback(functionSuccess);
                    }
                }
                // Set to true as soon as the delete succeeds, even when the success callback is
                // still pending on the main thread.
                result = true;
            } else if (functionError != null) {
                // The error text is a prefix, the theme id and a suffix joined together, and the
                // code is -1.
                sendErrorCallback(functionError, -1, StringDecoder.decodeWithTwoChars("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b17),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)) + sThemeId
                        + StringDecoder.decodeWithTwoChars("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b)));
            }
        }
        return result;
    }

    /**
     * Expects (themeId, propertiesJson, successFn, errorFn). Each argument that is nil becomes
     * null.
     */
    private void createTheme(Object[] args) {
        if (args == null || args.length != 4) {
            throw new LuaError(StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb2322f),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)), 11001);
        }
        String themeId = null;
        if (args[0] != LuaNil.nil) {
            themeId = (String) args[0];
        }
        String themePropertiesJson = null;
        if (args[1] != LuaNil.nil) {
            themePropertiesJson = (String) args[1];
        }
        Function functionSuccess = null;
        if (args[2] != LuaNil.nil) {
            functionSuccess = (Function) args[2];
        }
        Function functionError = null;
        if (args[3] != LuaNil.nil) {
            functionError = (Function) args[3];
        }
        String errorMessage = null;
        // The id is checked before the JSON, so when both are missing, only the id message is
        // sent.
        if (themeId == null) {
            errorMessage = StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b43),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b28));
        } else if (themePropertiesJson != null) {
            try {
                // Themes.createTheme can throw the checked IOException caught below. On true,
                // success is posted and the method returns. On false, the error callback gets -1
                // with the id embedded in the message.
                if (Themes.createTheme(themeId, themePropertiesJson)) {
                    if (functionSuccess != null) {
                        sendSuccessCallback(functionSuccess);
                    }
                    return;
                }
                if (functionError != null) {
                    sendErrorCallback(functionError, -1, StringDecoder.decodeWithThreeChars("",
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33bc4),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33bb2),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b)) + themeId
                            + StringDecoder.decodeWithThreeChars("",
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb232aa),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33bf0),
                            (char) (XorKeyProviderB.getKey() ^ 0xa086883d)));
                }
            } catch (MalformedURLException e) {
                // MalformedURLException is a subclass of IOException, so its catch must come first
                // or the IOException clause would shadow it. It is logged at level 0 with the
                // exception text, and then reported to the error callback with the id.
                KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeWithTwoChars("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d488),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)), "" + e);
                if (functionError != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(StringDecoder.decodeWithThreeChars("",
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d400),
                            (char) (XorKeyProviderB.getKey() ^ 0xa08688bd),
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)));
                    sb.append(themeId);
                    sb.append(StringDecoder.decodeWithTwoChars("",
                            (char) (XorKeyProviderB.getKey() ^ 0xa0868834),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)));
                    sendErrorCallback(functionError, -1, sb.toString());
                    return;
                }
                return;
            } catch (IOException e2) {
                // Any other I/O failure is logged at level 0 the same way and reported with a
                // different message that ends in the id.
                KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeWithTwoChars("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa0868843),
                        (char) (0xa086883d ^ XorKeyProviderB.getKey())), "" + e2);
                if (functionError != null) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(StringDecoder.decodeWithThreeChars("",
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d437),
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb23248),
                            (char) (XorKeyProviderB.getKey() ^ 0xa0868838)));
                    sb2.append(themeId);
                    sendErrorCallback(functionError, -1, sb2.toString());
                    return;
                }
                return;
            }
            // Reached after createTheme returns false, so the two validation branches below are
            // the only ones that fall through to the final send.
            return;
        } else {
            errorMessage = StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b47),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33bd5),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b29));
        }
        // Both validation failures end here with code -1 and the message chosen above.
        sendErrorCallback(functionError, -1, errorMessage);
    }

    /**
     * Unlike the other handlers, this one checks arguments leniently by length and instanceof and
     * never throws LuaError. Bad arguments get code 100, and a failed creation gets 1900.
     */
    private void createThemeFromJson(Object[] jsonObject) {
        String sThemeId = null;
        String sThemePropertiesJson = null;
        Function functionSuccess = null;
        // The success callback is used only when the third element is a Function. A missing
        // element or any other type leaves it null.
        if (jsonObject.length > 2 && (jsonObject[2] instanceof Function)) {
            functionSuccess = (Function) jsonObject[2];
        }
        Function functionError = null;
        if (jsonObject.length > 3 && jsonObject[3] != LuaNil.nil && (jsonObject[3] instanceof Function)) {
            functionError = (Function) jsonObject[3];
        }
        // A missing or non-String id posts error 100 but does not return, so processing continues
        // with the id still null.
        if (jsonObject.length <= 0 || !(jsonObject[0] instanceof String)) {
            if (functionError != null) {
                sendErrorCallback(functionError, 100, StringDecoder.decodeWithThreeChars("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688f4),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d46f),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)));
            }
        } else {
            sThemeId = (String) jsonObject[0];
        }
        // The same applies to the JSON: error 100 is posted and sThemePropertiesJson stays null.
        if (jsonObject.length <= 1 || !(jsonObject[1] instanceof String)) {
            if (functionError != null) {
                sendErrorCallback(functionError, 100, StringDecoder.decodeWithTwoChars("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa086882e),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4af)));
            }
        } else {
            sThemePropertiesJson = (String) jsonObject[1];
        }
        // Runs even after a validation error. For example, args (t1, 5, f, g) post error 100 for
        // the JSON, then call createThemeFromJSONString(t1, null), and if that returns false, g is
        // posted a second time with 1900.
        if (Themes.createThemeFromJSONString(sThemeId, sThemePropertiesJson)) {
            if (functionSuccess != null) {
                sendSuccessCallback(functionSuccess);
            }
        } else if (functionError != null) {
            sendErrorCallback(functionError, 1900, StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4d2),
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868838)));
        }
    }

    /**
     * Takes a pooled Message, tags it what=1 and carries the callback as obj. Success and error
     * share the same what code; only the error path attaches a data Bundle.
     */
    private void sendSuccessCallback(Function function) {
        Message message = Message.obtain();
        message.what = 1;
        message.obj = function;
        KonyMain.getLuaHandler().sendMessage(message);
    }

    /**
     * Delivers the callback together with a Bundle holding two Serializable entries: the autoboxed
     * error code and the message, each under a StringDecoder key.
     */
    private void sendErrorCallback(Function function, int errorCode, String errorMessage) {
        Message message = Message.obtain();
        message.what = 1;
        message.obj = function;
        Bundle params = new Bundle(1);
        params.putSerializable(StringDecoder.decodeWithTwoChars("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d431),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)), errorCode);
        params.putSerializable(StringDecoder.decodeWithTwoChars("",
                (char) (XorKeyProviderB.getKey() ^ 0xa086885b),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)), errorMessage);
        message.setData(params);
        KonyMain.getLuaHandler().sendMessage(message);
    }

    @Override
    public Object[] execute(String method, Object[] args) {
        // Interning lets the branches below compare by reference. A branch matches only when the
        // StringDecoder result is the very same String instance as the interned name.
        method = method.intern();
        if (method == StringDecoder.decodeWithTwoChars("",
                (char) (XorKeyProviderB.getKey() ^ 0xa086885a),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b20))) {
            // Every recognised method is wrapped in a pair of level-1 log calls, one before its
            // handler runs and one after.
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33bfa),
                    (char) (0xa08688c4 ^ XorKeyProviderB.getKey()),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)),
                    StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d48e),
                    (char) (0xa086883c ^ XorKeyProviderB.getKey())));
            setTheme(args);
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa08688f8),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232c7),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f)),
                    StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33bd1),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb2329e),
                    (char) (XorKeyProviderB.getKey() ^ 0xa086883e)));
            // setTheme answers through callbacks, so the script receives no return value.
            return null;
        } else if (method == StringDecoder.decodeWithThreeChars("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232f4),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d44f),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b1))) {
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d407),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232ed),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)),
                    StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33ba3),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d497),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)));
            // The boolean is returned in a one-element array. isThemePresent may throw LuaError
            // before anything is logged after it.
            Object[] result = new Object[]{isThemePresent(args)};
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d43b),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)),
                    StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa086887e),
                    (char) (XorKeyProviderB.getKey() ^ 0xa086885f),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c)));
            return result;
        } else if (method == StringDecoder.decodeWithTwoChars("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23234),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b))) {
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868850),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4d6),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)),
                    StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa08688c4),
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868839)));
            LuaTable availableThemesTable = getAvailableThemesTable();
            // A null table yields a null result rather than an array holding nil.
            Object[] result = availableThemesTable != null ? new Object[]{availableThemesTable} : null;
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb23233),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d458),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)),
                    StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d488),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)));
            return result;
        } else if (method == StringDecoder.decodeWithThreeChars("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4d9),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d48f),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa))) {
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b73),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232c0),
                    (char) (0xaad33b28 ^ XorKeyProviderA.getKey())),
                    StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33bac),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232ea),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)));
            String currentThemeId = Themes.getCurrentThemeId();
            // When Themes reports no current theme, execute returns null.
            Object[] result = currentThemeId != null ? new Object[]{currentThemeId} : null;
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb23236),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4a3)),
                    StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868840),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4e9),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7)));
            return result;
        } else if (method == StringDecoder.decodeWithThreeChars("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb2322e),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23213),
                (char) (XorKeyProviderB.getKey() ^ 0xa086883b))) {
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868805),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c)),
                    StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d46a),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232a1),
                    (char) (0xaad33b2d ^ XorKeyProviderA.getKey())));
            // Results come only through the callbacks, and validation failures that throw LuaError
            // skip the closing log call.
            createTheme(args);
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d458),
                    (char) (XorKeyProviderB.getKey() ^ 0xa08688c6),
                    (char) (0xaad33b28 ^ XorKeyProviderA.getKey())),
                    StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868818),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7)));
            return null;
        } else if (method == StringDecoder.decodeWithTwoChars("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b17),
                (char) (XorKeyProviderB.getKey() ^ 0xa0868833))) {
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b6e),
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868838)),
                    StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb2328c),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7)));
            LuaTable currentThemeMetaData = Themes.getCurrentThemeMetaData();
            // The metadata table is returned as is, or null when Themes has none.
            Object[] result = currentThemeMetaData != null ? new Object[]{currentThemeMetaData} : null;
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb23231),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d401),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)),
                    StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb2324c),
                    (char) (0x3fb232bb ^ XorKeyProviderC.getKey())));
            return result;
        } else if (method == StringDecoder.decodeWithThreeChars("",
                (char) (XorKeyProviderB.getKey() ^ 0xa0868840),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb2324a),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c))) {
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4d1),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb23297),
                    (char) (XorKeyProviderB.getKey() ^ 0xa086883b)),
                    StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb2322b),
                    (char) (0x3fb232bb ^ XorKeyProviderC.getKey())));
            // The primitive result is autoboxed, so delete is never null and the result is always
            // a one-element array holding true or false.
            Boolean delete = deleteTheme(args);
            Object[] result = delete != null ? new Object[]{delete} : null;
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb23276),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c)),
                    StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d49b),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)));
            return result;
        } else if (method == StringDecoder.decodeWithTwoChars("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232bc),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d))) {
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868814),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)),
                    StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4c1),
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868839)));
            // Returns null, and every outcome, including bad arguments, reaches the script through
            // the callbacks.
            createThemeFromJson(args);
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868819),
                    (char) (XorKeyProviderB.getKey() ^ 0xa086883c)),
                    StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa08688c5),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b57),
                    (char) (XorKeyProviderB.getKey() ^ 0xa086883c)));
            return null;
        } else if (method == StringDecoder.decodeWithTwoChars("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b36),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c))) {
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d494),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232ed),
                    (char) (XorKeyProviderB.getKey() ^ 0xa086883a)),
                    StringDecoder.decodeWithThreeChars("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4af),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4e4),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac)));
            // The whole argument array is passed unchecked to Themes.setSkinsProperties, so any
            // arity or type rules are applied there.
            Themes.setSkinsProperties(args);
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4a7),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)),
                    StringDecoder.decodeWithTwoChars("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868840),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)));
            return null;
        } else {
            // An unrecognised method name returns null without logging or raising an error.
            return null;
        }
    }

    @Override
    public String getNameSpace() {
        // The namespace is built from two key-derived characters each time this method is called.
        return StringDecoder.decodeWithTwoChars("",
                (char) (XorKeyProviderB.getKey() ^ 0xa0868882),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0));
    }
}
