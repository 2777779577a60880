/*
 * Bridges a script runtime to phone features on Android: SMS sending and listening, dialing,
 * email, picture gallery selection, calendar events, vibration and an app hash key. The runtime
 * calls execute with a method name and an argument array. execute first invokes a static
 * no-argument method on a class it loads reflectively, then matches the interned name against
 * strings built by StringDecoder and hands the arguments to one private handler. Most handlers
 * convert script values (LuaNil, LuaTable, RawBytes) into Java values and delegate to KonyMain,
 * SMSManager, CalendarAPI or VibrationUtil. Results go back as a one-element array holding a
 * Double, a LuaTable or a string.
 */
package com.solvavo.js.api;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.sms.SMSManager;
import com.solvavo.api.ui.OnGallerySelectionListener;
import com.solvavo.api.util.CalendarAPI;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.VibrationUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Holds no instance state, so one instance can serve any number of calls; the static fields are
 * set once in the static initializer and do not change afterwards.
 */
public class JSPhoneLib extends JSLibrary {
    /**
     * Public and final, so other classes can read it once the static initializer has run; its text
     * comes from StringDecoder and is computed once.
     */
    public static final String TAG;
    /**
     * This field and the ones after it are private static finals, each assigned exactly once in
     * the static initializer at the end of the class from a StringDecoder result.
     */
    private final static String gallerySelectionKey;
    private final static String vibrationKey;
    private final static String dialerKey;
    private final static String smsKey;
    private final static String calendarKey;
    private final static String emailKey;
    private final static String listenerKey;
    private final static String hashKey;
    private final static String contactKey;
    private final static String eventKey;
    private final static String recipientKey;
    private final static String attachmentKey;
    private final static String sessionKey;
    private final static String permissionKey;
    
    // Fixed values exposed as public helpers.
    public static int baseValue() {
        // These four helpers take no input and have no side effects; each returns a literal (25,
        // 1, 2 and 0), so every call gives the same value.
        return 25;
    }
    
    public static int incrementValue() {
        return 1;
    }
    
    public static int modulusValue() {
        return 2;
    }
    
    public static int zeroValue() {
        return 0;
    }
    
    /**
     * Stops any running vibration through VibrationUtil, logging at level 1 before and after; it
     * takes no arguments and returns nothing, so execute leaves its result null.
     */
    private void cancelVibration() {
        // The first argument to log is the level, here 1, and the next two are message parts
        // produced by StringDecoder from characters derived from the key providers.
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b21),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d49e),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b28)), StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb2325b),
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688e5),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c)));
        
        // Delegates completely; any exception VibrationUtil throws passes through execute to the
        // script caller, and the closing log is then skipped.
        VibrationUtil.cancelVibration();
        
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b39),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883c)), StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688e7),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb2325e),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)));
    }
    
    /**
     * Opens the picture gallery and reports the outcome twice: at once through the returned status
     * table, and later through the script callback in params[0] once the gallery listener fires.
     * params[1] may be a LuaTable of options, from which one key can replace the default title.
     * The returned table holds 0.0 under one key when the gallery opened, or -1.0, 102.0 and a
     * status string under three keys when it did not.
     */
    private Object[] pickPicture(Object[] params) {
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b8f),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)), StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33bc5),
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688bd),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)));
        // Level 0 log that appends params[0] by string concatenation; it reads params[0] before
        // the null check below, so params must already hold at least one element here.
        KonyApplication.getKonyLoggerInstance().log(0,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33bdf),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33bd0),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b)) + params[0]);
        
        // A nil first argument means no callback, so the gallery still opens but the selection is
        // not passed back to the script.
        final Function callback = params != null && params[0] != LuaNil.nil
                ? (Function)params[0]
                : null;
        // Default title, used whenever no options table is given or its title entry is nil.
        String title = StringDecoder.decodeThreeKeys("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b50),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23203),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0));
        
        // The same variable first holds the option looked up from params[1] and later the value
        // stored in the result table; the two uses do not overlap.
        Object isFinite;
        // Initial capacity of two array slots and no hash slots; the status keys set below still
        // go into the table because LuaTable grows as entries are added.
        final LuaTable result = new LuaTable(2, 0);
        // The length check allows a one-element argument array; params[1] is then cast to
        // LuaTable, so any non-nil value of another type raises ClassCastException.
        if (params != null && params.length > 1 && params[1] != LuaNil.nil) {
            isFinite = ((LuaTable)params[1]).getTable(StringDecoder.decodeThreeKeys("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33ba3),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232d6),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c)));
            
            // Only a non-nil entry overrides the title; its toString result is used as is, so a
            // number there becomes its text form.
            if (isFinite != LuaNil.nil) {
                title = isFinite.toString();
            }
        }
        
        String key;
        // invokePictureGallery returns whether the gallery could be started; the listener passed
        // here is kept by KonyMain and called later with the selection outcome.
        if (KonyMain.invokePictureGallery(new OnGallerySelectionListener() {
            @Override
            public void onSelection(boolean isPhotoTaken, Uri photoUri, String errorMessage, int errorCode) {
                // Without a callback the selection is dropped, since nothing could receive it.
                if (callback != null) {
                    // Message.obtain reuses a pooled Message; the handler identifies this kind of
                    // delivery by what = 1 and finds the script function in obj.
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle bundle = new Bundle(3);
                    // A photo object is created only when the listener reports a photo was taken
                    // and the Uri is non-null; otherwise LuaNil.nil goes in, so a taken photo with
                    // a null Uri still reads as no photo.
                    bundle.putSerializable("", ((isPhotoTaken) && photoUri != null)
                            ? KonyJSVM.createJSObject("", new Object[] { photoUri })
                            : LuaNil.nil);
                    
                    // errorCode is an int that autoboxes to Integer, which is Serializable and can
                    // be stored with putSerializable.
                    bundle.putSerializable("", errorCode);
                    
                    bundle.putSerializable("", errorMessage);
                    msg.setData(bundle);
                    // Sending through the Lua handler moves the callback onto that handler's
                    // thread instead of whichever thread the gallery listener runs on.
                    KonyMain.getLuaHandler().sendMessage(msg);
                }
            }
        }, title)) {
            // Success path: the key and the value 0.0 are stored together after the if/else, so
            // the success table ends up with a single entry.
            key = StringDecoder.decodeThreeKeys("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b95),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33bfd),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b29));
            // new Double(0.0) boxes explicitly; the status values in this class are Doubles
            // because script numbers are represented that way here.
            isFinite = new Double(0.0);
        } else {
            // Failure path adds two numeric entries first, -1.0 and then 102.0 under a second key,
            // and a third string entry is added after the branch.
            result.setTable(StringDecoder.decodeThreeKeys("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33bf7),
                    (char) (XorKeyProviderB.getKey() ^ 0xa086886d),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b28)), new Double(-1.0));
            
            result.setTable(StringDecoder.decodeTwoKeys("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868887),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b20)), new Double(102.0));
            
            // On failure both the key and the value of the final entry are strings, so the failure
            // table holds two numbers and one string.
            key = StringDecoder.decodeTwoKeys("",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb23231),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232b1));
            isFinite = StringDecoder.decodeThreeKeys("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa08688a0),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232c9),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3));
        }
        // Single write shared by both branches; on success it is the only entry, on failure the
        // third.
        result.setTable(key, isFinite);
        
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d404),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b8a),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4af)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d444),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b28)));
        
        // The immediate result describes only whether the gallery opened; what the user picked
        // arrives through the callback message.
        return new Object[] { result };
    }
    
    /**
     * Starts vibration: with no arguments VibrationUtil's default pattern is used, and when the
     * first argument is a LuaTable the whole argument array is passed on.
     */
    private void startVibration(Object extra[]) {
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4e6),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa086889d),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883e)));
        
        // Both a null array and an empty array fall through to the default vibration, so a call
        // with no script arguments still vibrates.
        if (extra == null || extra.length < 1) {
            VibrationUtil.startVibration();
        } else if (extra[0] instanceof LuaTable) {
            // The complete array goes to VibrationUtil, not only the table, so any later elements
            // reach it too; a first argument that is neither absent nor a LuaTable starts nothing
            // but both logs still run.
            VibrationUtil.startVibration(extra);
        }
        
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232ff),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d479),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)));
        
    }
    
    /**
     * Returns the hash key generated by the SMSManager singleton as a one-element array; it takes
     * no arguments, and execute calls it without passing any.
     */
    private Object[] getAppHashKey() {
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa086880a), (char) (XorKeyProviderB.getKey() ^ 0xa0868875),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883e)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4bd),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)));
        // Whatever generateAppHashKey returns, null included, is passed back unchanged.
        String appHashKey = SMSManager.getInstance().generateAppHashKey();
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb2324f),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d43c),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b21)));
        
        return new Object[] { appHashKey };
    }
    
    /**
     * Wraps VibrationUtil.hasVibratorSupport in a one-element array so the script side gets a
     * single return value.
     */
    private Object[] hasVibratorSupport(Object extra[]) {
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b89),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)), StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b73),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb23265),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)));
        
        // Autoboxing wraps the primitive result when the array is built, so the array element is
        // an object.
        Object[] array = new Object[] { VibrationUtil.hasVibratorSupport() };
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b5c),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b6f),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb23289),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)));
        
        return array;
    }
    
    /**
     * Registers an SMS listener by passing the raw script arguments to the SMSManager singleton;
     * validation and interpretation happen there.
     */
    private void startSmsListener(Object extra[]) {
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderA.getKey()
                                ^ 0xaad33bd2),
                        (char) (XorKeyProviderB.getKey()
                                ^ 0xa086883f)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderD.getKey()
                                ^ 0xb718d496),
                        (char) (XorKeyProviderD.getKey()
                                ^ 0xb718d4aa)));
        // Delegates without conversion, so LuaNil and LuaTable values reach SMSManager as the
        // script supplied them.
        SMSManager.getInstance().startListener(extra);
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4c0),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232ba)), StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4b0),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b12),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2)));
    }
    
    /**
     * Opens the dialer for the number in params[0] and returns 0.0 when KonyMain reports success
     * and -1.0 otherwise; a missing number is passed on as null.
     */
    private Object[] dial(Object[] params) {
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688f9),
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688e0),
                        (char) (XorKeyProviderB.getKey() ^ 0xa0868839)), StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33ba8),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d484),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883b)));
        
        // Appends params[0] to a level 0 log line, so params must contain at least one element or
        // this line throws ArrayIndexOutOfBoundsException.
        KonyApplication.getKonyLoggerInstance().log(0,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa086888f),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688c0),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)) + params[0]);
        
        Object result;
        // Both Java null and LuaNil.nil count as no number; any other value is converted with
        // toString, so a script number 123 arrives as its string form.
        if (KonyMain.invokeDialer(params[0] != null && params[0] != LuaNil.nil
                ? params[0].toString()
                : null)) {
            // The status is a Double so it maps to a script number: 0.0 for success, -1.0 for
            // failure.
            result = new Double(0.0);
        } else {
            result = new Double(-1);
        }
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d48d),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33bf8),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab)), StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b9),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d49d), (char) (XorKeyProviderB.getKey() ^ 0xa086883b)));
        
        return new Object[] { result };
    }
    
    /**
     * Adds a calendar event by handing the whole argument array to CalendarAPI; it returns
     * nothing, so execute leaves its result null.
     */
    private void addCalendarEvent(Object[] params) {
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d462),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232ee),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883c)));
        // Concatenating params appends the array's reference text (type and hash code), not its
        // elements.
        KonyApplication.getKonyLoggerInstance().log(0,
                StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb23239),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb23212),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883b)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b00),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)) + params);
        
        // Parsing and validation of the event arguments happen inside CalendarAPI; exceptions it
        // throws reach the script caller through execute.
        CalendarAPI.addCalendarEvent(params);
        
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4e3),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b1)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4e4),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b20)));
    }
    
    /**
     * Builds an email from positional script arguments and opens an email client: 0 to (cc) 2
     * recipient tables, 3 subject, 4 body, 5 HTML flag, 6 attachment tables, 8 chooser flag. Index
     * 7 is not read. Returns a status table with 0 on success, or -1, 102 and a status string on
     * failure, matching pickPicture's layout.
     */
    private Object[] sendEmail(final Object[] params) {
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688b1),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688e4),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4a2)));
        KonyApplication.getKonyLoggerInstance().log(0,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa086884c),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4af)), StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688a3),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb23245),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)) + params);
        
        // Defaults used whenever an argument is missing or nil: plain text, no subject, no body
        // and no recipients.
        boolean isHtml = false;
        String subject = null;
        String body = null;
        String[] receipents = null;
        String[] ccRecipients = null;
        String[] bccRecipients = null;
        // Two array slots and no hash slots as an initial size; up to three status entries are
        // added later.
        LuaTable resultTable = new LuaTable(2, 0);
        // params[0] is read with no length check, so the argument array must hold at least one
        // element; any non-nil value must be a LuaTable.
        if (params[0] != LuaNil.nil) {
            LuaTable temp = (LuaTable)params[0];
            receipents = new String[temp.arraySize()];
            // The target array is sized from arraySize, so list.toArray fills the given array when
            // that size matches the list's element count.
            temp.list.toArray(receipents);
        }
        
        // From the second argument on, each index is read only if the array is long enough, so a
        // script can leave off trailing arguments.
        if (params.length > 1 && params[1] != LuaNil.nil) {
            LuaTable temp = (LuaTable)params[1];
            ccRecipients = new String[temp.arraySize()];
            temp.list.toArray(ccRecipients);
        }
        
        if (params.length > 2 && params[2] != LuaNil.nil) {
            LuaTable temp = (LuaTable)params[2];
            bccRecipients = new String[temp.arraySize()];
            temp.list.toArray(bccRecipients);
        }
        
        // toString turns any non-nil subject or body into text, so a script number works as a
        // subject.
        if (params.length > 3 && params[3] != LuaNil.nil) {
            subject = params[3].toString();
        }
        
        if (params.length > 4 && params[4] != LuaNil.nil) {
            body = params[4].toString();
        }
        
        if (params.length > 5 && params[5] != LuaNil.nil) {
            // Casts directly to Boolean, so a non-nil non-boolean flag raises ClassCastException;
            // the chooser flag below uses a stricter conversion instead.
            isHtml = (Boolean)params[5];
        }
        // filePaths is overwritten on each attachment, so with two attachments only the second
        // one's value reaches invokeEmailClient.
        String filePaths = null;
        Uri[] uris = null;
        
        // One Uri slot per attachment table; a slot stays null when its file cannot be turned into
        // a content Uri.
        if (params.length > 6 && params[6] != LuaNil.nil) {
            LuaTable temp = (LuaTable)params[6];
            uris = new Uri[temp.arraySize()];
            
            for (int i = 0; i < temp.arraySize(); i++) {
                // Each element of the attachment list must be a LuaTable; any other value raises
                // ClassCastException.
                LuaTable table = (LuaTable)temp.list.get(i);
                // The entry is converted with toString directly, so an attachment table without
                // this entry (LuaNil or null) decides the outcome here, before any Uri is built.
                filePaths = table.getTable(StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d426),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c))).toString();
                
                // The value read here is converted to a string and then discarded; only the
                // toString call itself takes effect.
                table.getTable(StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688d6),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4af),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883a))).toString();
                // This entry holds the attachment data, read as RawBytes when possible and
                // otherwise as text.
                Object object = table.getTable(StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4d1),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)));
                // Content type 1003 stores an Uri as its data, so it is used without conversion.
                if (object instanceof RawBytes && ((RawBytes)object).getContentType() == 1003) {
                    uris[i] = (Uri)((RawBytes)object).getData();
                } else if (object instanceof RawBytes && (((RawBytes)object).getContentType() == 1000 || ((RawBytes)object).getContentType() == 1002)) {
                    // Types 1000 and 1002 store a File, which FileProvider turns into a content
                    // Uri; the authority passed is the app's package name, so it must match the
                    // provider authority declared for the app.
                    try {
                        File file = (File)((RawBytes)object).getData();
                        uris[i] = FileProvider.getUriForFile(KonyMain.getAppContext(),
                                KonyMain.getAppContext().getPackageName(),
                                file);
                        
                    } catch (Exception e) {
                        // A failure only logs at level 0 and leaves this slot null, so the email
                        // is still attempted with the remaining attachments.
                        KonyApplication.getKonyLoggerInstance().log(0,
                                StringDecoder.decodeThreeKeys("",
                                        (char) (XorKeyProviderB.getKey() ^ 0xa086889d),
                                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b66),
                                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab)), StringDecoder.decodeTwoKeys("",
                                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b38),
                                                (char) (XorKeyProviderB.getKey() ^ 0xa086883b))
                                        + e.getMessage());
                    }
                } else {
                    // Any other value, RawBytes of another content type included, is parsed from
                    // its string form, so a script string such as a file or content path becomes a
                    // Uri.
                    uris[i] = Uri.parse(object.toString());
                }
            }
        }
        
        // Defaults to no chooser; only a value that getStrictBooleanValue accepts as a boolean
        // changes it.
        boolean launchChooser = false;
        if (params.length > 8 && params[8] != LuaNil.nil) {
            // Unlike the HTML flag, a value that is not strictly boolean yields null here and
            // leaves the default false, instead of throwing.
            Object lchooser = CommonUtil.getStrictBooleanValue(params[8]);
            if (lchooser != null) {
                launchChooser = (Boolean)lchooser;
            }
        }
        
        String key;
        Object result;
        // Receives the arrays and strings built above, nulls included for anything not supplied;
        // the boolean result selects the status written below.
        if (KonyMain.invokeEmailClient(receipents, ccRecipients, bccRecipients, subject, body, isHtml,
                uris, filePaths, launchChooser)) {
            key = StringDecoder.decodeTwoKeys("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868803),
                    (char) (XorKeyProviderB.getKey() ^ 0xa086883a));
            // Success writes only one entry, key plus 0, like the success path of pickPicture.
            result = new Double(0);
        } else {
            
            // Failure writes -1 and 102 under two keys before the string entry written after the
            // branch, giving three entries.
            resultTable.setTable(StringDecoder.decodeTwoKeys("",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb23294),
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868839)), new Double(-1));
            
            resultTable.setTable(StringDecoder.decodeTwoKeys("",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb23271),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4af)), new Double(102.0));
            
            key = StringDecoder.decodeTwoKeys("",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb23293),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8));
            result = StringDecoder.decodeTwoKeys("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33bf1),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0));
        }
        // Single write shared by both branches, storing either 0 or the failure string.
        resultTable.setTable(key, result);
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4fb),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b28)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa0868869),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b)));
        
        // The table is wrapped so the script side gets one return value.
        return new Object[] { resultTable };
    }
    
    /**
     * Opens the SMS service with a recipient and a message body; returns 0 when KonyMain reports
     * success and -1 otherwise, and turns ActivityNotFoundException into a LuaError.
     */
    private Object[] sendSms(Object[] paramerters) {
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b3a),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d46d),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883d)));
        // Both values stay null unless the script passes something other than nil.
        String recipient = null;
        String body = null;
        try {
            // Indexes 0 and 1 are read with no length check, so the array must hold at least two
            // elements; a shorter one throws ArrayIndexOutOfBoundsException, which the catch below
            // does not handle.
            if (paramerters[0] != LuaNil.nil) {
                recipient = paramerters[0].toString();
            }
            
            if (paramerters[1] != LuaNil.nil) {
                body = paramerters[1].toString();
            }
            Object result;
            // ActivityNotFoundException from here, for example when no app can handle the request,
            // skips the status and goes to the catch.
            if (KonyMain.invokeSMSService(recipient, body)) {
                result = new Double(0);
            } else {
                result = new Double(-1);
            }
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeTwoKeys("",
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b6a),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4af)), StringDecoder.decodeThreeKeys("",
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b5c),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad),
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)));
            
            return new Object[] { result };
        } catch (ActivityNotFoundException e) {
            // Logs at level 0 with the exception message before rethrowing, so the failure is
            // recorded even if the script catches the error.
            KonyApplication.getKonyLoggerInstance().log(0,
                    StringDecoder.decodeTwoKeys("",
                            (char) (XorKeyProviderB.getKey() ^ 0xa08688b2),
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)), StringDecoder.decodeThreeKeys("",
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b98),
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb23255),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab))
                            + e.getMessage());
            // The LuaError carries the exception message after a fixed prefix and the code 1109;
            // it propagates out of execute to the script caller.
            throw new LuaError(StringDecoder.decodeTwoKeys("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4b8),
                    (char) (XorKeyProviderB.getKey() ^ 0xa086883a)) + e.getMessage(), 1109);
        }
    }
    
    /**
     * Searches calendar events by passing the arguments to CalendarAPI and returns whatever it
     * produces as a single-element array.
     */
    private Object[] findCalendarEvents(Object params[]) {
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d43a),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b21)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232df),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883a)));
        
        KonyApplication.getKonyLoggerInstance().log(0,
                StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d476),
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688fd),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)), StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d41b),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232f4),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)) + params);
        
        // The result is passed back unchanged, so its type and null handling come from
        // CalendarAPI.
        Object result = CalendarAPI.findCalendarEvents(params);
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa086886e),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33bb4),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b20)));
        return new Object[] { result };
    }
    
    /**
     * Asks CalendarAPI for event removal options for the given arguments and wraps the answer in a
     * one-element array.
     */
    private Object[] getRemoveEventOptions(Object parameters[]) {
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa0868832),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33be6),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688fc),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)));
        
        KonyApplication.getKonyLoggerInstance().log(0,
                StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb23286),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)), StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa086882f),
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688cd),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)) + parameters);
        
        // No conversion happens on either side; parameters go in as received and the result is
        // returned as is.
        Object result = CalendarAPI.getRemoveEventOptions(parameters);
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa0868800),
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688af),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232f9),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883b)));
        
        return new Object[] { result };
    }
    
    /**
     * Removes a calendar event through CalendarAPI; like addCalendarEvent it returns nothing, so
     * execute leaves its result null.
     */
    private void removeCalendarEvent(Object parameters[]) {
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb23203),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d43c), (char) (XorKeyProviderD.getKey() ^ 0xb718d4af)), StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33bb3),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb23213),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883a)));
        
        KonyApplication.getKonyLoggerInstance().log(0,
                StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232f5),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33bfc),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7)), StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa086880f),
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688b1), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)) + parameters);
        
        // Exceptions thrown here skip the closing log and reach the caller of execute.
        CalendarAPI.removeCalendarEvent(parameters);
        
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33bfc),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)), StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b5a),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33be1),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)));
    }
    
    /**
     * Clears SMS listeners through the SMSManager singleton, passing the arguments unchanged;
     * pairs with startSmsListener.
     */
    private void clearSmsListeners(Object[] extra) {
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33ba6),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)), StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb23253),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232f0),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b28)));
        
        // Uses the same SMSManager singleton as startSmsListener, so both act on the same set of
        // listeners.
        SMSManager.getInstance().clearSmsListeners(extra);
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa0868838),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d469),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d)), StringDecoder.decodeTwoKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa086888e),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883f)));
        
    }
    
    /**
     * Needs no setup: all per-call data comes through execute, and shared values are set in the
     * static initializer.
     */
    public JSPhoneLib() {
    }
    
    /**
     * Single entry point for the script runtime: it runs a static hook, then selects one of
     * fourteen handlers by method name. Eight handlers return a result array; the other six return
     * nothing, and for those, as for a name that matches no branch, the method returns null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object[] execute(String methodName, Object parameters[]) throws ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException {
        Object[] object = null;
        // Class.forName loads and initializes the class whose name StringDecoder builds; if it is
        // missing, ClassNotFoundException goes to the caller, as the throws clause declares.
        Class cls = Class.forName(StringDecoder.decodeTwoKeys("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33baa),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)));
        
        // Looks up a public method with no parameters; getMethod also finds inherited public
        // methods and throws NoSuchMethodException when there is none.
        java.lang.reflect.Method m = cls.getMethod(StringDecoder.decodeTwoKeys("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23284),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)), new Class[] {});
        
        try {
            // Passing null as the target works only for a static method; the hook runs before
            // every dispatch, so an exception it throws stops the call before any handler runs.
            m.invoke(null, new Object[] {});
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Unwraps the reflection wrapper so the caller sees the hook's own exception; rethrow
            // lets a checked cause pass without being declared here.
            throw rethrow(e.getCause());
        }
        
        // Interning makes the reference comparisons below work: a branch is taken only when the
        // StringDecoder result is the same interned instance as methodName, not just an equal
        // string.
        methodName = methodName.intern();
        // Branches are checked in order and at most one runs, because they form an else-if chain.
        if (methodName == StringDecoder.decodeTwoKeys("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23227),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b20))) {
            // Handlers that return values store them in object; void handlers leave it null.
            object = sendSms(parameters);
        }
        else if (methodName == StringDecoder.decodeTwoKeys("",
                (char) (XorKeyProviderB.getKey() ^ 0xa08688cc),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3))) {
            object = dial(parameters);
            
        }
        else if (methodName == StringDecoder.decodeThreeKeys("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb2327e),
                (char) (XorKeyProviderB.getKey() ^ 0xa0868802), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3))) {
            object = sendEmail(parameters);
        }
        else if (methodName == StringDecoder.decodeTwoKeys("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b88),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa))) {
            object = pickPicture(parameters);
        }
        else if (methodName == StringDecoder.decodeThreeKeys("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4db),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33ba8),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c))) {
            // addCalendarEvent returns nothing, so this branch leaves object null.
            addCalendarEvent(parameters);
        }
        else if (methodName == StringDecoder.decodeThreeKeys("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232d9),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d45e), (char) (XorKeyProviderB.getKey() ^ 0xa086883f))) {
            removeCalendarEvent(parameters);
            
        }
        else if (methodName == StringDecoder.decodeTwoKeys("",
                (char) (XorKeyProviderB.getKey() ^ 0xa0868820),
                (char) (XorKeyProviderB.getKey() ^ 0xa0868832))) {
            object = findCalendarEvents(parameters);
            
        }
        else if (methodName == StringDecoder.decodeTwoKeys("",
                (char) (XorKeyProviderB.getKey() ^ 0xa08688b5),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0))) {
            // startVibration receives the raw arguments and chooses the default or a table-driven
            // pattern.
            startVibration(parameters);
        }
        else if (methodName == StringDecoder.decodeTwoKeys("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d413),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad))) {
            // cancelVibration takes no arguments, so the parameters are not passed on.
            cancelVibration();
        }
        else if (methodName == StringDecoder.decodeTwoKeys("",
                (char) (XorKeyProviderB.getKey() ^ 0xa08688fd),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad))) {
            object = hasVibratorSupport(parameters);
        }
        else if (methodName == StringDecoder.decodeTwoKeys("",
                (char) (XorKeyProviderB.getKey() ^ 0xa08688ba),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a))) {
            object = getRemoveEventOptions(parameters);
        }
        else if (methodName == StringDecoder.decodeTwoKeys("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4a3))) {
            clearSmsListeners(parameters);
        }
        else if (methodName == StringDecoder.decodeThreeKeys("",
                (char) (XorKeyProviderB.getKey() ^ 0xa0868898),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232de), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad))) {
            startSmsListener(parameters);
        }
        else if (methodName == StringDecoder.decodeThreeKeys("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4df),
                (char) (XorKeyProviderB.getKey() ^ 0xa0868812),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6))) {
            // getAppHashKey takes no arguments; parameters are ignored on this branch.
            object = getAppHashKey();
        }
        // null when the name matched a void handler or no branch at all.
        return object;
    }
    
    /**
     * Supplies the namespace for this library; the string is built again by StringDecoder on every
     * call and not cached.
     */
    @Override
    public String getNameSpace() {
        return StringDecoder.decodeThreeKeys("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d488),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4bd),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b28));
    }
    
    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Type erasure turns the cast to T into a no-op at run time, so checked throwables escape
        // without a throws clause; the RuntimeException return type lets callers write throw
        // rethrow(...) so the compiler treats the call site as ending the method.
        throw (T) thrown;
    }
    
    static {
        // The lookup result is ignored; a missing class is swallowed.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError cfe) {
        } catch (ClassNotFoundException ne) {
        }
        // Runs after the class lookup above, so the fields are assigned whether or not that lookup
        // succeeded.
        TAG = StringDecoder.decodeTwoKeys("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d41b),
                (char) (XorKeyProviderB.getKey() ^ 0xa086883f));
        // Each final field gets exactly one assignment here, as a static final requires; removing
        // one would stop the class from compiling.
        sessionKey = StringDecoder.decodeTwoKeys("",
                (char) (XorKeyProviderB.getKey() ^ 0xa086882e), 
                (char) (XorKeyProviderB.getKey() ^ 0xa086883f));
        
        gallerySelectionKey = StringDecoder.decodeTwoKeys("",
                (char) (XorKeyProviderB.getKey() ^ 0xa086884f),
                (char) (XorKeyProviderD.getKey()
                        ^ 0xb718d4a3));
        vibrationKey = StringDecoder.decodeThreeKeys("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b7e),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232f0),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6));
        dialerKey = StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33bc3)
                                , (char) (XorKeyProviderA.getKey() ^ 0xaad33b88),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7));
        smsKey = StringDecoder.decodeTwoKeys("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33ba1),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e));
        calendarKey = StringDecoder.decodeThreeKeys("",
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb2322b),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232a6),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f));
        emailKey = StringDecoder.decodeTwoKeys("",
        		(char) (XorKeyProviderC.getKey()
                        ^ 0x3fb23253),
                (char) (XorKeyProviderA.getKey()
                        ^ 0xaad33b20));
        listenerKey = StringDecoder.decodeTwoKeys("",
        		(char) (XorKeyProviderC.getKey()
                        ^ 0x3fb2325a),
                (char) (XorKeyProviderA.getKey()
                        ^ 0xaad33b2c));
        hashKey = StringDecoder.decodeThreeKeys("",
        		(char) (XorKeyProviderC.getKey()
                        ^ 0x3fb2324d),
                (char) (XorKeyProviderD.getKey()
                        ^ 0xb718d419),
                (char) (XorKeyProviderB.getKey()
                        ^ 0xa086883c));
        contactKey = StringDecoder.decodeThreeKeys("",
        		(char) (XorKeyProviderB.getKey()
                        ^ 0xa086883a), (char) (XorKeyProviderB.getKey()
                        ^ 0xa0868867),
                (char) (XorKeyProviderD.getKey()
                        ^ 0xb718d4a8));
        eventKey = StringDecoder.decodeThreeKeys("",
                            (char) (XorKeyProviderA.getKey()
                                    ^ 0xaad33beb), (char) (XorKeyProviderD.getKey()
                                    ^ 0xb718d489),
                            (char) (XorKeyProviderA.getKey()
                                    ^ 0xaad33b2f));
        
        recipientKey = StringDecoder.decodeThreeKeys("",
        		(char) (XorKeyProviderC.getKey()
                        ^ 0x3fb23268),
                (char) (XorKeyProviderD.getKey()
                        ^ 0xb718d428),
                (char) (XorKeyProviderB.getKey()
                        ^ 0xa0868838));
        attachmentKey = StringDecoder.decodeTwoKeys("",
        		(char) (XorKeyProviderA.getKey()
                        ^ 0xaad33bc6),
                (char) (XorKeyProviderC.getKey()
                        ^ 0x3fb232b6));
        permissionKey = StringDecoder.decodeTwoKeys("",
                (char) (XorKeyProviderB.getKey()
                        ^ 0xa086883e), (char) (XorKeyProviderD.getKey()
                        ^ 0xb718d4a2));
       
    }
    
}
