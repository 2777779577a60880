/*
 * Bridges script calls to Android UI work. A WindowsLib instance handles a small set of named
 * commands itself: showing and dismissing the shared LuaBlockUI loader, opening a URL through
 * KonyMain.invokeBrowser, and creating or dismissing alerts. Each static create…LibInstance
 * factory returns an anonymous Library for one widget or API family. Most of these move the call
 * onto the UI thread with KonyMain.runOnMainThread or runOnMainThreadForResult; a few run on the
 * calling thread. The add, setVisibility and postData paths instead record the call in LuaWidget's
 * static command-queue state and post a Constants.EXECUTEUI message to the front of the Lua
 * handler's queue. Bad arguments raise LuaError with a numeric code, and every final String
 * constant is assigned once in the static initializer.
 */
package com.solvavo.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.solvavo.android.KonyActionBar;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.KonySharedPrefs;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaAlert;
import com.solvavo.api.ui.LuaAppMenu;
import com.solvavo.api.ui.LuaBlockUI;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaDataGrid;
import com.solvavo.api.ui.LuaDataGridScrollView;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaImage2;
import com.solvavo.api.ui.LuaPickerView;
import com.solvavo.api.ui.LuaPopUp;
import com.solvavo.api.ui.LuaTabWidget;
import com.solvavo.api.ui.LuaTextField2;
import com.solvavo.api.ui.LuaWeb;
import com.solvavo.api.ui.LuaWidget;
import app.bridge.ARSceneWidget;
import com.solvavo.api.ui.flex.FlexUtil;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.Constants;
import com.solvavo.api.util.KonyErrors;
import com.solvavo.api.util.Themes;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * execute sends every named call to executeUiCommand. The static factories below do not use an
 * instance, so the context field set by the constructors belongs to this dispatcher alone.
 */
public class WindowsLib extends JSLibrary{

    public static final String alert;
    /**
     * The callback form of the URL command starts its result at -1, the value of OPEN_URL_UNKNOWN.
     * It keeps -1 when invokeBrowser returns true and switches to 0, the value of
     * OPEN_URL_FAILURE, when it returns false.
     */
    public static final int OPEN_URL_UNKNOWN = -1;
    public static final int OPEN_URL_FAILURE = 0;
    /**
     * The two return-value forms of the URL command wrap these codes in Double. Scripts receive
     * 0.0 unless invokeBrowser reports true, and 1.0 when it does.
     */
    public static final int OPEN_URL_SUCCESS = 1;
    
    /**
     * Used as the log tag in two places: the idle-timeout callback's error log and the parse
     * warning in formatCalendarDateKey.
     */
    public static final String TAG;
    private static final String DECODED_KEY_1;
    private static final String DECODED_KEY_2;
    private static final String DECODED_KEY_3;
    private static final String DECODED_KEY_4;
    private static final String DECODED_KEY_5;
    private static final String DECODED_KEY_6;
    private static final String DECODED_KEY_7;
    private static final String DECODED_KEY_8;
    private static final String DECODED_KEY_9;
    private static final String DECODED_KEY_10;
    private static final String DECODED_KEY_11;
    private static final String DECODED_KEY_12;
    private static final String DECODED_KEY_13;
    private static final String DECODED_KEY_14;
    private static final String DECODED_KEY_15;
    private static final String DECODED_KEY_16;
    private static final String DECODED_KEY_17;
    private static final String DECODED_KEY_18;
    private static final String DECODED_KEY_19;
    private static final String DECODED_KEY_20;
    private static final String DECODED_KEY_21;
    /**
     * Each calendar component has a pair of accepted spellings. formatCalendarDateKey lowercases,
     * trims and interns the script's component name, then compares it with ==. A pair therefore
     * matches only when it is the same String instance as the interned name.
     */
    private static final String YEAR_KEY;
    private static final String YEAR_ALT_KEY;
    private static final String MONTH_KEY;
    private static final String MONTH_ALT_KEY;
    private static final String DAY_OF_MONTH_KEY;
    private static final String DAY_OF_MONTH_ALT_KEY;
    private static final String DAY_OF_YEAR_KEY;
    private static final String DAY_OF_YEAR_ALT_KEY;
    private static final String DECODED_KEY_22;
    private static final String WEEKDAY_NAME_KEY;
    private static final String WEEKDAY_SHORT_KEY;
    private static final String WEEKDAY_SHORT_ALT_KEY;
    /**
     * formatCalendarDateKey uses these three names only when the short-weekday component is the
     * first value it produces. When other values already precede it, the text is built inline for
     * every day.
     */
    private static final String SUNDAY_SHORT_NAME;
    private static final String TUESDAY_SHORT_NAME;
    private static final String THURSDAY_SHORT_NAME;
    private Context context;
     /**
      * Runs once, when the class is first initialised. Every final String above is assigned here,
      * before any constructor or factory can run. An exception thrown by StringDecoder or a key
      * provider would surface as ExceptionInInitializerError and leave the class unusable.
      */
     static
     {
         // The class lookup may fail. The catch swallows both a missing-class exception and a
         // missing-definition error, so initialisation always goes on to the assignments below.
         try
         {
             Class.forName("");
         }
         catch(NoClassDefFoundError | ClassNotFoundException error){}
         
         // Each constant is the result of a StringDecoder call. Its char arguments are a key
         // provider's value XOR-ed with a fixed mask. To find what a constant is for, look at
         // where it is compared, returned or logged.
         TAG = StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa08688d7), (char) (XorKeyProviderB.key() ^ 0xa0868843), (char) (XorKeyProviderA.key() ^ 0xaad33b2c));	
         alert = StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b7c), (char) (XorKeyProviderC.key() ^ 0x3fb23239), (char) (XorKeyProviderB.key() ^ 0xa086883d));	
         DECODED_KEY_1 = StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d464), (char) (XorKeyProviderC.key() ^ 0x3fb232be), (char) (XorKeyProviderD.key() ^ 0xb718d4aa));
         DECODED_KEY_2 = StringDecoder.decodeAlt("", (char) (XorKeyProviderC.key() ^ 0x3fb232e2), (char) (XorKeyProviderA.key() ^ 0xaad33b21));
         DECODED_KEY_3 = StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d43d), (char) (XorKeyProviderA.key() ^ 0xaad33b21), (char) (XorKeyProviderA.key() ^ 0xaad33b2e));
         DECODED_KEY_4 = StringDecoder.decodeAlt("", (char) (XorKeyProviderC.key() ^ 0x3fb2327c), (char) (XorKeyProviderB.key() ^ 0xa086883c));
         DECODED_KEY_5 = StringDecoder.decodeAlt("", (char) (XorKeyProviderC.key() ^ 0x3fb2321a), (char) (XorKeyProviderD.key() ^ 0xb718d4a9));
         DECODED_KEY_6 = StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232a6), (char) (XorKeyProviderA.key() ^ 0xaad33b75), (char) (XorKeyProviderC.key() ^ 0x3fb232b4));
         DECODED_KEY_7 = StringDecoder.decodeAlt("", (char) (XorKeyProviderB.key() ^ 0xa0868892), (char) (XorKeyProviderB.key() ^ 0xa086883b));
         DECODED_KEY_8 = StringDecoder.decode("whvCaceb", (char) (XorKeyProviderA.key() ^ 0xaad33b0f), (char) (XorKeyProviderB.key() ^ 0xa08688e8), (char) (XorKeyProviderC.key() ^ 0x3fb232b3));
         DECODED_KEY_9 = StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa08688d3), (char) (XorKeyProviderA.key() ^ 0xaad33bb4), (char) (XorKeyProviderD.key() ^ 0xb718d4ae));
         DECODED_KEY_10 = StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa086883d), (char) (XorKeyProviderB.key() ^ 0xa08688f0), (char) (XorKeyProviderA.key() ^ 0xaad33b2c));
         DECODED_KEY_11 = StringDecoder.decodeAlt("", (char) (XorKeyProviderB.key() ^ 0xa086888d), (char) (XorKeyProviderB.key() ^ 0xa0868833));
         DECODED_KEY_12 = StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d4a6), (char) (XorKeyProviderA.key() ^ 0xaad33b2a));
         DECODED_KEY_13 = StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868839), (char) (XorKeyProviderB.key() ^ 0xa0868879), (char) (XorKeyProviderD.key() ^ 0xb718d4af));
         DECODED_KEY_14 = StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b4b), (char) (XorKeyProviderD.key() ^ 0xb718d404), (char) (XorKeyProviderD.key() ^ 0xb718d4ac));
         DECODED_KEY_15 = StringDecoder.decodeAlt("", (char) (XorKeyProviderC.key() ^ 0x3fb232bc), (char) (XorKeyProviderC.key() ^ 0x3fb232b4));
         DECODED_KEY_16 = StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33bb8), (char) (XorKeyProviderD.key() ^ 0xb718d488), (char) (XorKeyProviderD.key() ^ 0xb718d4ab));
         DECODED_KEY_17 = StringDecoder.decodeAlt("", (char) (XorKeyProviderA.key() ^ 0xaad33b3d), (char) (XorKeyProviderD.key() ^ 0xb718d4ad));
         DECODED_KEY_18 = StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b9d), (char) (XorKeyProviderC.key() ^ 0x3fb232df), (char) (XorKeyProviderD.key() ^ 0xb718d4ab));
         DECODED_KEY_19 = StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b1c), (char) (XorKeyProviderC.key() ^ 0x3fb232eb), (char) (XorKeyProviderB.key() ^ 0xa086883c));
         DECODED_KEY_20 = StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d448), (char) (XorKeyProviderB.key() ^ 0xa086883f));
         DECODED_KEY_21 = StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b09), (char) (XorKeyProviderA.key() ^ 0xaad33b3e), (char) (XorKeyProviderD.key() ^ 0xb718d4ae));
         YEAR_KEY = StringDecoder.decodeAlt("7)017%", (char) (XorKeyProviderA.key() ^ 0xaad33bf4), (char) (XorKeyProviderA.key() ^ 0xaad33b2a));
         YEAR_ALT_KEY = StringDecoder.decodeAlt("", (char) (XorKeyProviderC.key() ^ 0x3fb23258), (char) (XorKeyProviderD.key() ^ 0xb718d4a8));
         MONTH_KEY = StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb2320f), (char) (XorKeyProviderC.key() ^ 0x3fb2326d), (char) (XorKeyProviderD.key() ^ 0xb718d4ae));
         MONTH_ALT_KEY = StringDecoder.decodeAlt("", (char) (XorKeyProviderA.key() ^ 0xaad33b9d), (char) (XorKeyProviderB.key() ^ 0xa0868839));
         DAY_OF_MONTH_KEY = StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d42c), (char) (XorKeyProviderB.key() ^ 0xa0868814), (char) (XorKeyProviderD.key() ^ 0xb718d4af));
         DAY_OF_MONTH_ALT_KEY = StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d4b6), (char) (XorKeyProviderB.key() ^ 0xa086883c));
         DAY_OF_YEAR_KEY = StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb2321a), (char) (XorKeyProviderA.key() ^ 0xaad33b09), (char) (XorKeyProviderD.key() ^ 0xb718d4aa));
         DAY_OF_YEAR_ALT_KEY = StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d4a8), (char) (XorKeyProviderD.key() ^ 0xb718d4a9));
         DECODED_KEY_22 = StringDecoder.decodeAlt("", (char) (XorKeyProviderB.key() ^ 0xa08688d0), (char) (XorKeyProviderB.key() ^ 0xa0868833));
         WEEKDAY_NAME_KEY = StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb23282), (char) (XorKeyProviderB.key() ^ 0xa08688e0), (char) (XorKeyProviderA.key() ^ 0xaad33b2a));
         WEEKDAY_SHORT_KEY = StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa08688e2), (char) (XorKeyProviderA.key() ^ 0xaad33bc8), (char) (XorKeyProviderB.key() ^ 0xa0868839));
         WEEKDAY_SHORT_ALT_KEY = StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d478), (char) (XorKeyProviderA.key() ^ 0xaad33b0e), (char) (XorKeyProviderC.key() ^ 0x3fb232b6));
         SUNDAY_SHORT_NAME = StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d422), (char) (XorKeyProviderB.key() ^ 0xa086883b));
         TUESDAY_SHORT_NAME = StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232da), (char) (XorKeyProviderB.key() ^ 0xa08688df), (char) (XorKeyProviderC.key() ^ 0x3fb232b1));
         THURSDAY_SHORT_NAME = StringDecoder.decodeAlt("", (char) (XorKeyProviderC.key() ^ 0x3fb232bb), (char) (XorKeyProviderB.key() ^ 0xa086883e));
     }
     
    /**
     * Takes the context from KonyMain.getActContext() at construction time. A later change of
     * activity does not update this field.
     */
    public WindowsLib(){
        context = KonyMain.getActContext();
    }
    
    /**
     * Lets the caller supply the context instead of reading the current one from KonyMain.
     */
    public WindowsLib(Context c){
        this.context= c;
    }
    
    Object pendingResult = null;

    /**
     * Returns executeUiCommand's result unchanged. That is null when a command yields no value,
     * and a one- or two-form Double array for the URL commands.
     */
    @Override
    public Object[] execute(String method, Object[] args) {
        
        return executeUiCommand(method, args);
        
    }
     
    /**
     * Picks one branch by comparing the interned method name with a sequence of constants. Most
     * branches work only through side effects and leave ret null. The alert branch stores what
     * LuaAlert.createAlert returns. The URL branches return their own arrays directly, and an
     * unmatched name falls through to a null result.
     */
    private Object[] executeUiCommand(String method, final Object[] args){
        Object ret = null;
        // Interning lets every branch below be chosen by == identity instead of equals. The name
        // must go through intern() before any comparison.
        method = method.intern();
        
        // Configures the singleton loader from the script arguments and shows it. Only then does
        // it post a message whose what is 6 to the front of the Lua handler's queue, ahead of any
        // messages already waiting there.
        if(method == StringDecoder.decodeAlt("", (char) (XorKeyProviderA.key() ^ 0xaad33b1a), (char) (XorKeyProviderD.key() ^ 0xb718d4af)) ){
            LuaBlockUI loader = LuaBlockUI.getInstance();
            loader.setProperties(args);
            loader.show();
                        
            // Message.obtain draws from Android's message pool instead of allocating. The message
            // is handed to the handler and must not be reused after sending.
            Message msg = Message.obtain();
            msg.what = 6;
            Handler luaHandler = KonyMain.getLuaHandler();
            luaHandler.sendMessageAtFrontOfQueue(msg);
        
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeAlt("", (char) (XorKeyProviderA.key() ^ 0xaad33b85), (char) (XorKeyProviderB.key() ^ 0xa0868833)), StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b9b), (char) (XorKeyProviderA.key() ^ 0xaad33b44), (char) (XorKeyProviderA.key() ^ 0xaad33b2c)));
        }
        else if (method == StringDecoder.decodeAlt("", (char) (XorKeyProviderB.key() ^ 0xa0868897), (char) (XorKeyProviderB.key() ^ 0xa086883e))){
            LuaBlockUI loader = LuaBlockUI.getInstance();
            loader.dismiss();
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d4d0), (char) (XorKeyProviderA.key() ^ 0xaad33bc1), (char) (XorKeyProviderA.key() ^ 0xaad33b29)), StringDecoder.decodeAlt("", (char) (XorKeyProviderB.key() ^ 0xa08688ae), (char) (XorKeyProviderB.key() ^ 0xa086883e)));
        }
        else if (method == StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d4b9), (char) (XorKeyProviderA.key() ^ 0xaad33b95), (char) (XorKeyProviderB.key() ^ 0xa086883d))){
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d428), (char) (XorKeyProviderD.key() ^ 0xb718d4a8)), StringDecoder.decodeAlt("", (char) (XorKeyProviderB.key() ^ 0xa086886f), (char) (XorKeyProviderD.key() ^ 0xb718d4a9)) + args[0]);
            String url = null;
            if(args != null && args[0] != LuaNil.nil)
                url = args[0].toString();
            // The failure result is built first and replaced only after a successful launch. A
            // false return from invokeBrowser therefore needs no extra branch.
            Object[] kResult = {new Double(OPEN_URL_FAILURE)};
            boolean sent = KonyMain.invokeBrowser(url);
            if(sent){
                kResult = new Object[] {new Double(OPEN_URL_SUCCESS)};
            }
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb23264), (char) (XorKeyProviderB.key() ^ 0xa08688ee), (char) (XorKeyProviderC.key() ^ 0x3fb232b5)), StringDecoder.decodeAlt("", (char) (XorKeyProviderA.key() ^ 0xaad33b8a), (char) (XorKeyProviderD.key() ^ 0xb718d4a2)));
            return kResult;
        } 
        else if (method == StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d442), (char) (XorKeyProviderC.key() ^ 0x3fb232b7))){
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeAlt("", (char) (XorKeyProviderA.key() ^ 0xaad33be6), (char) (XorKeyProviderB.key() ^ 0xa0868839)), StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d421), (char) (XorKeyProviderD.key() ^ 0xb718d4a9)) + args[0]);
            String url = null;
            if(args != null && args[0] != LuaNil.nil){
                url = args[0].toString();
            }
            Object[] kResult = {new Double(OPEN_URL_FAILURE)};
            boolean sent = KonyMain.invokeBrowser(url);
            if(sent){
                kResult = new Object[] {new Double(OPEN_URL_SUCCESS)};
            }
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d4f1), (char) (XorKeyProviderA.key() ^ 0xaad33b1e), (char) (XorKeyProviderB.key() ^ 0xa086883e)), StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d4e4), (char) (XorKeyProviderC.key() ^ 0x3fb23287), (char) (XorKeyProviderC.key() ^ 0x3fb232b2)));
            return kResult;
        } 
        else if (method == StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa08688bf), (char) (XorKeyProviderC.key() ^ 0x3fb23266), (char) (XorKeyProviderB.key() ^ 0xa086883f))){
              
          // The three error codes separate the failure cases. 101 means args is null, 100 means
          // args[0] is not a table, and 102 means the table has no URL entry.
          if(args != null){
              if(args[0] instanceof LuaTable){
               Hashtable map = ((LuaTable)args[0]).map;

               String url = null;
               // The URL is the entry's toString(). When the lookup gives null, url stays null and
               // the LuaError with code 102 below is thrown before any browser call.
               if(map.get(StringDecoder.decodeAlt("", (char) (XorKeyProviderC.key() ^ 0x3fb23271), (char) (XorKeyProviderA.key() ^ 0xaad33b2d))) != null){
                   url = map.get(StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d498), (char) (XorKeyProviderC.key() ^ 0x3fb232f3), (char) (XorKeyProviderC.key() ^ 0x3fb232b3))).toString();
               }
               if(url != null){
               
               boolean sent = KonyMain.invokeBrowser(url);
               // Starts at -1 and becomes 0 only when invokeBrowser returns false. A callback that
               // receives -1 therefore means the browser was launched.
               int result = -1;
               
               if(!sent)
                   result = 0;
               
                 // The callback message is sent only when the table has a callback entry. The
                 // entry is cast to Function, so a value of any other type ends in a
                 // ClassCastException.
                 if(map.get(StringDecoder.decodeAlt("", (char) (XorKeyProviderB.key() ^ 0xa0868805), (char) (XorKeyProviderD.key() ^ 0xb718d4a2))) != null){
                     Function func = (Function)map.get(StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d459), (char) (XorKeyProviderD.key() ^ 0xb718d4a3)));
                                    
                     // hand the result to the callback on the Lua thread
                     Message msg = Message.obtain();
                     Bundle data = new Bundle();
                     // The int result is autoboxed to an Integer. That Integer, which is
                     // Serializable, is the value stored in the Bundle under the fixed key.
                     data.putSerializable(StringDecoder.decodeAlt("", (char) (XorKeyProviderC.key() ^ 0x3fb2321e), (char) (XorKeyProviderD.key() ^ 0xb718d4a2)), result);
                     msg.setData(data);
                     // A message whose what is 1 carries the callback in obj and the result in its
                     // data. sendMessage puts it behind any messages already waiting, unlike the
                     // front-of-queue posts used elsewhere in this file.
                     msg.what = 1;
                     msg.obj = func;
                     KonyMain.getLuaHandler().sendMessage(msg);
                 }
               
                 KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b0e), (char) (XorKeyProviderB.key() ^ 0xa0868810), (char) (XorKeyProviderA.key() ^ 0xaad33b2f)), StringDecoder.decodeAlt("", (char) (XorKeyProviderB.key() ^ 0xa08688fe), (char) (XorKeyProviderC.key() ^ 0x3fb232ba)));
               }
               else
               {
                 // Reached when the table has no usable URL entry. The browser is not called and
                 // no callback runs.
                 throw new LuaError(102, StringDecoder.decodeAlt("", (char) (XorKeyProviderC.key() ^ 0x3fb23267), (char) (XorKeyProviderD.key() ^ 0xb718d4aa)), StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b6d), (char) (XorKeyProviderA.key() ^ 0xaad33b44), (char) (XorKeyProviderB.key() ^ 0xa0868838)));
               }
              }
              else
              {
                 // Reached when args is present but its first element is not a LuaTable, for
                 // example a plain string passed to this table-only command.
                 throw new LuaError(100, StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868875), (char) (XorKeyProviderB.key() ^ 0xa0868861), (char) (XorKeyProviderC.key() ^ 0x3fb232b2)), StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d421), (char) (XorKeyProviderC.key() ^ 0x3fb232b0)));
              }
          }
          else
          {
              // Reached when args is null. The check comes before any access to args[0].
              throw new LuaError(101, StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868886), (char) (XorKeyProviderA.key() ^ 0xaad33baa), (char) (XorKeyProviderC.key() ^ 0x3fb232b3)), StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232fd), (char) (XorKeyProviderD.key() ^ 0xb718d4f5), (char) (XorKeyProviderA.key() ^ 0xaad33b2f)));
          }
          
        }
        else if (method == StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232d8), (char) (XorKeyProviderB.key() ^ 0xa0868859), (char) (XorKeyProviderC.key() ^ 0x3fb232b2))){ 
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33bbc), (char) (XorKeyProviderD.key() ^ 0xb718d4ba), (char) (XorKeyProviderB.key() ^ 0xa086883a)), StringDecoder.decodeAlt("", (char) (XorKeyProviderA.key() ^ 0xaad33b87), (char) (XorKeyProviderA.key() ^ 0xaad33b2f)));
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d4b5), (char) (XorKeyProviderD.key() ^ 0xb718d435), (char) (XorKeyProviderC.key() ^ 0x3fb232b0)), StringDecoder.decodeAlt("", (char) (XorKeyProviderA.key() ^ 0xaad33bb5), (char) (XorKeyProviderA.key() ^ 0xaad33b2a)) + args[0]);
            ret = LuaAlert.createAlert(args);
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d461), (char) (XorKeyProviderA.key() ^ 0xaad33b2e)), StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d4c3), (char) (XorKeyProviderC.key() ^ 0x3fb232b0)));
        }
        else if (method == StringDecoder.decodeAlt("", (char) (XorKeyProviderB.key() ^ 0xa0868858), (char) (XorKeyProviderC.key() ^ 0x3fb232b2))){ 
            // Passes the arguments straight to LuaAlert.dismissAlert. Nothing is returned.
            LuaAlert.dismissAlert(args);
        } 
        
        // A branch that leaves ret null gives the script no values. Otherwise the single result is
        // wrapped in a one-element array.
        if(ret == null)
            return null;
        else
            return new Object[]{ret};

    }  

    @Override
    public String getNameSpace() {
        // The namespace under which this library's commands are registered. It is built on each
        // call by the same decoder used for the constants.
        return StringDecoder.decodeAlt("", (char) (XorKeyProviderA.key() ^ 0xaad33bb3), (char) (XorKeyProviderD.key() ^ 0xb718d4a2));
    }   
    
    /**
     * Builds the application-menu library around the LuaAppMenu singleton. Every change goes
     * through that one shared menu object.
     */
    public static Library createAppMenuLibInstance() {
        return new Library() {
            private Object[] pendingArgs = null;

            // Checks argument counts against each command's minimum, throwing LuaError 11001 when
            // there are too few. It then calls the matching LuaAppMenu method and logs logMessage
            // at level 1. Branches that return early skip the log, and an unknown name returns
            // null.
            private Object[] executeAppMenu(String method, Object[] args) {
                String logMessage;
                if (method == "setAppMenu") {
                    if (args == null || args.length < 3) {
                        throw new LuaError("Invalid number of arguments to kony.application.setAppMenu", 11001);
                    }
                    // args[0] is cast to LuaTable for the menu items. The normal skin (args[1])
                    // and focus skin (args[2]) are resolved through Themes only when they are not
                    // nil.
                    LuaAppMenu.getInstance().addMenu((LuaTable) args[0]);
                    if (args[1] != LuaNil.nil) {
                        LuaAppMenu.getInstance().setNormalSkin(Themes.getKonySkin(args[1]));
                    }
                    if (args[2] != LuaNil.nil) {
                        LuaAppMenu.getInstance().setFocusSkin(Themes.getKonySkin(args[2]));
                    }
                    logMessage = "EXIT setappmenu";
                } else if (method == "setAppMenuFocusIndex") {
                    if (args == null || args.length < 1) {
                        throw new LuaError("Invalid number of arguments to kony.application.setAppMenuFocusIndex", 11001);
                    }
                    // The script's index is 1-based and LuaAppMenu's is 0-based. A script value of
                    // 1.0 becomes focus index 0. The argument must be a Double or the cast fails.
                    LuaAppMenu.getInstance().setAppMenuFocussedIndex(((Double) args[0]).intValue() - 1);
                    logMessage = "ENTER setappmenufocusindex";
                } else if (method == "hideAppMenuItems") {
                    if (args == null || args.length < 1) {
                        throw new LuaError("Invalid number of arguments to kony.application.hideAppMenuItems", 11001);
                    }
                    LuaAppMenu.getInstance().hideAppMenuItems((LuaTable) args[0]);
                    logMessage = "EXIT hideappmenuitems";
                } else if (method == "showAppMenuItems") {
                    if (args == null || args.length < 1) {
                        throw new LuaError("Invalid number of arguments to kony.application.showAppMenuItems", 11001);
                    }
                    LuaAppMenu.getInstance().showAppMenuItems((LuaTable) args[0]);
                    logMessage = "EXIT showappmenuitems";
                } else if (method == "addAppMenuItemAt") {
                    if (args == null || args.length < 2) {
                        throw new LuaError("Invalid number of arguments to kony.application.addAppMenuItem", 11001);
                    }
                    // This branch receives the whole argument array and returns without logging,
                    // unlike the typed branches that unpack arguments themselves.
                    LuaAppMenu.getInstance().addAppMenuItem(args);
                    return null;
                } else if (method == "removeAppMenuItemAt") {
                    if (args == null || args.length < 1) {
                        throw new LuaError("Invalid number of arguments to kony.application.removeAppMenuItem", 11001);
                    }
                    LuaAppMenu.getInstance().removeAppMenuItem((String) args[0]);
                    return null;
                } else if (method == "createAppMenu") {
                    if (args == null || args.length < 2) {
                        throw new LuaError("Invalid number of arguments to kony.application.createAppMenu", 11001);
                    }
                    // The menu id in args[0] must not be nil. The items default to an empty table
                    // when args[1] is nil. Skins at positions 2 and 3 and a configuration table at
                    // position 4 are optional and are read only when the array is long enough.
                    if (args[0] == LuaNil.nil) {
                        throw new LuaError("Invalid arguments to kony.application.createAppMenu", 11001);
                    }
                    LuaTable menuItems = new LuaTable();
                    if (args[1] != LuaNil.nil) {
                        menuItems = (LuaTable) args[1];
                    }
                    // A missing or nil skin argument becomes null. Both lookups check the array
                    // length first, so a two-element call never indexes past the end.
                    KonySkin normalSkin = args.length > 2 && args[2] != LuaNil.nil ? Themes.getKonySkin(args[2]) : null;
                    KonySkin focusSkin = args.length > 3 && args[3] != LuaNil.nil ? Themes.getKonySkin(args[3]) : null;
                    LuaTable menuConfig = new LuaTable();
                    // When args[4] is a table it is used as the configuration itself, not copied.
                    // A missing appMenuIcon entry is therefore written into the script's own
                    // table. Otherwise a fresh table receives only the default icon from
                    // KonyActionBar.
                    if (args.length > 4 && args[4] instanceof LuaTable) {
                        menuConfig = (LuaTable) args[4];
                        if (((LuaTable) args[4]).map.get("appMenuIcon") == null) {
                            menuConfig.setTable("appMenuIcon", KonyActionBar.getMenuIcon());
                        }
                    } else {
                        menuConfig.setTable("appMenuIcon", KonyActionBar.getMenuIcon());
                    }
                    LuaAppMenu.getInstance().createAppMenu((String) args[0], menuItems, normalSkin, focusSkin, menuConfig);
                    logMessage = "EXIT createappmenu";
                } else if (method == "setCurrentAppMenu") {
                    if (args == null || args.length < 1) {
                        throw new LuaError("Invalid number of arguments to kony.application.setCurrentAppMenu", 11001);
                    }
                    LuaAppMenu.getInstance().setCurrentAppMenu((String) args[0]);
                    logMessage = "EXIT setcurrentappmenu";
                } else if (method == "getCurrentAppMenu") {
                    // Runs on the calling thread and returns the current menu's name as a
                    // one-element array. That array may hold null if LuaAppMenu has no current
                    // menu.
                    String currentAppMenu = LuaAppMenu.getInstance().getCurrentAppMenu();
                    KonyApplication.getKonyLoggerInstance().log(1, "WindowsLib", "EXIT getcurrentappmenu");
                    return new Object[]{currentAppMenu};
                } else if (method == "setAppMenuFocusByID") {
                    if (args == null || args.length < 1) {
                        throw new LuaError("Invalid number of arguments to kony.application.setAppMenuFocusByID", 11001);
                    }
                    LuaAppMenu.getInstance().setAppMenuFocusByID((String) args[0]);
                    logMessage = "ENTER setappmenufocusbyid";
                } else if (method == "addAppMenuItemAt") {
                    if (args == null || args.length < 2) {
                        throw new LuaError("Invalid number of arguments to kony.application.addAppMenuItemAt", 11001);
                    }
                    LuaAppMenu.getInstance().addAppMenuItemAt((String) args[0], ((Double) args[1]).intValue(), (LuaTable) args[2]);
                    logMessage = "EXIT addappmenuitemat";
                } else if (method == "removeAppMenuItemAt") {
                    if (args == null || args.length < 1) {
                        throw new LuaError("Invalid number of arguments to kony.application.removeAppMenuItemAt", 11001);
                    }
                    LuaAppMenu.getInstance().removeAppMenuItemAt((String) args[0], ((Double) args[1]).intValue());
                    logMessage = "ENTER finsihed removeappmenuitemat";
                } else {
                    return null;
                }
                KonyApplication.getKonyLoggerInstance().log(1, "WindowsLib", logMessage);
                return null;
            }

            @Override
            public Object[] execute(int opcode, Object[] args) {
                // Calls by numeric opcode are not used by this library and get an empty result
                // array.
                return new Object[0];
            }

            @Override
            public Object[] execute(String methodName, Object[] args) {
                // Only setCurrentAppMenu and getCurrentAppMenu run on the calling thread and can
                // return a value. Every other command is posted to the main thread and returns
                // null at once, so a LuaError thrown inside the Runnable is raised on the main
                // thread, not in the caller.
                String method = methodName.intern();
                if (method != "setCurrentAppMenu" && method != "getCurrentAppMenu") {
                    KonyMain.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            executeAppMenu(method, args);
                        }
                    });
                    return null;
                }
                return executeAppMenu(method, args);
            }

            @Override
            public String[] getMethods() {
                // The names this library advertises to the script side. execute compares against
                // the camel-case literals in executeAppMenu.
                return new String[]{"setappmenu", "setappmenufocusindex", "hideappmenuitems", "showappmenuitems",
                        "addappmenuitem", "removeappmenuitem", "createappmenu", "setcurrentappmenu",
                        "getcurrentappmenu", "setappmenufocusbyid", "addappmenuitemat", "removeappmenuitemat"};
            }

            @Override
            public String getNameSpace() {
                // Returns null instead of a namespace string, unlike the URL and alert dispatcher
                // above.
                return null;
            }
        };
    }
    
    /**
     * Builds the image2 library. Its only method loads an image described by XML and returns the
     * resulting object to the script.
     */
    public static Library createImage2LibInstance() {
       return new Library(){
           private static final String getImageFromXMLKey = "getImageFromXML";
           // Holds the XML value from the latest call, or null. Each call sets it before use, so a
           // call never depends on a previous call's value.
           private Object xmlObj = null;

           @Override
           public Object[] execute(String methodName, final Object[] args) {
               // Passes this library and the arguments to KonyMain.runOnMainThreadForResult and
               // returns whatever that produces. The three-argument execute below holds the
               // method's logic.
               return KonyMain.runOnMainThreadForResult(methodName, this, args);
           }

           @Override
           public String[] getMethods() {
               return new String[]{getImageFromXMLKey};
           }

           @Override
           public String getNameSpace() {
               return "image2";
           }

           @Override
           public Object[] execute(int opcode, Object[] args) {
               return new Object[0];
           }

           // Requires at least one argument, or LuaError with the invalid-datatype code. The image
           // is built from args[0], with null in the second position, and either the table value
           // or null as the XML object. For example {src} gives getImageFromXML(src, null, null).
           // Any other method name returns null.
           public Object[] execute(final String methodName, Object[] params, boolean isThread) {
               String name = methodName;
               final Object[] args = params;
               name = name.intern();
               if ((name == getImageFromXMLKey)) {
                       if((args == null) || (args.length < 1)) {
                           throw new LuaError("invalid parameters", KonyErrors.ERROR_CODE_INVALID_DATATYPE);
                       }
                       boolean newApi = false;
                       // The table is consulted only when there are exactly two arguments. A third
                       // argument makes the call fall back to the null-XML form, even if args[1]
                       // is a table.
                       if((args.length == 2) && (args[1] instanceof LuaTable)) {
                           LuaTable tabObj = (LuaTable)args[1];
                           Object val = tabObj.getTable(StringDecoder.decodeAlt("", (char) (XorKeyProviderC.key() ^ 0x3fb232e0), (char) (XorKeyProviderC.key() ^ 0x3fb232b7)));
                           // A non-nil entry is stored in xmlObj and used at once, returning
                           // before the null-XML path. A nil entry clears xmlObj, so the fallback
                           // below passes null.
                           if(val != LuaNil.nil) {

                            xmlObj = val;

                            newApi = true;
                               return new Object[]{LuaImage2.getImageFromXML(args[0],null,val)};
                           }else{
                               xmlObj = null;
                           }
                       }else{
                           xmlObj = null;
                       }
                       if (!newApi) { 
                           return new Object[]{LuaImage2.getImageFromXML(args[0],null,xmlObj)};
                       }
               }
               return null;
           }
           

       };
    }
    
    public static Library createSegUILibInstance() {      
        StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d4e5), (char) (XorKeyProviderC.key() ^ 0x3fb2326c), (char) (XorKeyProviderB.key() ^ 0xa086883d));
        StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d419), (char) (XorKeyProviderD.key() ^ 0xb718d461), (char) (XorKeyProviderD.key() ^ 0xb718d4a8));
        StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b01), (char) (XorKeyProviderD.key() ^ 0xb718d4a8), (char) (XorKeyProviderA.key() ^ 0xaad33b2a));
        StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d4f8), (char) (XorKeyProviderD.key() ^ 0xb718d4a8));
        StringDecoder.decodeAlt("", (char) (XorKeyProviderC.key() ^ 0x3fb2325f), (char) (XorKeyProviderA.key() ^ 0xaad33b2a));
        StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b7d), (char) (XorKeyProviderC.key() ^ 0x3fb2323e), (char) (XorKeyProviderD.key() ^ 0xb718d4ae));
        StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d40c), (char) (XorKeyProviderD.key() ^ 0xb718d4a8));
        StringDecoder.decodeAlt("", (char) (XorKeyProviderB.key() ^ 0xa0868816), (char) (XorKeyProviderD.key() ^ 0xb718d4a8));
        StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232dd), (char) (XorKeyProviderD.key() ^ 0xb718d472), (char) (XorKeyProviderD.key() ^ 0xb718d4a9));
        StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b19), (char) (XorKeyProviderB.key() ^ 0xa086882d), (char) (XorKeyProviderC.key() ^ 0x3fb232b7));
        StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d430), (char) (XorKeyProviderD.key() ^ 0xb718d4ae));
        StringDecoder.decodeAlt("", (char) (XorKeyProviderB.key() ^ 0xa0868886), (char) (XorKeyProviderB.key() ^ 0xa0868839));
        StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d4dd), (char) (XorKeyProviderC.key() ^ 0x3fb2324f), (char) (XorKeyProviderC.key() ^ 0x3fb232b7));
        StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b53), (char) (XorKeyProviderD.key() ^ 0xb718d462), (char) (XorKeyProviderB.key() ^ 0xa086883e));
        StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d4fc), (char) (XorKeyProviderD.key() ^ 0xb718d41c), (char) (XorKeyProviderB.key() ^ 0xa086883e));
        StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa08688d4), (char) (XorKeyProviderD.key() ^ 0xb718d42a), (char) (XorKeyProviderA.key() ^ 0xaad33b28));
        StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb23206), (char) (XorKeyProviderB.key() ^ 0xa08688a9), (char) (XorKeyProviderB.key() ^ 0xa086883d));
        StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d41e), (char) (XorKeyProviderC.key() ^ 0x3fb232b3));
        StringDecoder.decodeAlt("", (char) (XorKeyProviderB.key() ^ 0xa08688ba), (char) (XorKeyProviderA.key() ^ 0xaad33b20));

       // The segment library: rows added, set and removed, and the selected row set, in the segment's model.
       return new Library(){
           // execute uses the same index into methods (for the error text), into counts and into
           // its switch cases, so these three orderings must stay aligned.
           private final String[] methods = { "addAll", "addDataAt", "setDataAt", "removeAt", "removeAll", "selectedRowIndex" };
           private final int[] counts = { 2, 3, 3, 2, 1, 2 }; // the arguments each method needs, the segment first

           @Override
           public Object[] execute(final int index, final Object[] args) {
               // A call is valid only when args is non-null, holds at least counts[index] elements
               // and starts with a LuaWidget. For example, removeAt (index 3) needs the segment
               // and a row: two elements.
               boolean valid = args != null && args.length >= counts[index] && args[0] instanceof LuaWidget;
               // For selectedRowIndex, every list element of args[1] must be a Number. If args[1]
               // is not a table the loop body never runs and the call stays valid.
               for (int i = 0; valid && index == 5 && args[1] instanceof LuaTable && i < ((LuaTable) args[1]).list.size(); i++) {
                   valid = ((LuaTable) args[1]).list.get(i) instanceof Number; // {section, row}
               }
               if (!valid) {
                   throw new LuaError("Invalid number of arguments or invalid type of arguments to segment." + methods[index] + "() method", 11001);
               }
               // Validation happens on the calling thread, so bad arguments throw to the script.
               // The change itself is posted to the main thread, and execute returns null before
               // it runs.
               KonyMain.runOnMainThread(new Runnable() {
                   @Override
                   public void run() {
                       // data is null unless args[1] is a table, which suits removeAt and
                       // removeAll because they take no row data.
                       LuaTable data = args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : null;
                       // For example, addDataAt(seg, data, 4, 1) reads row 4 from args[2] and
                       // section 1 from args[3]. removeAt(seg, 4) reads row 4 from args[1], and
                       // its section defaults to 0. A non-Number value at either position also
                       // reads as 0.
                       int at = index == 3 ? 1 : 2; // the row index, then the section index (0 when not given)
                       int row = args.length > at && args[at] instanceof Number ? ((Number) args[at]).intValue() : 0;
                       int section = args.length > at + 1 && args[at + 1] instanceof Number ? ((Number) args[at + 1]).intValue() : 0;
                       // The recycler segment and LuaSegUI2 receive the same calls with null as
                       // the final argument. A widget of neither type ignores indexes 0 to 4.
                       if (args[0] instanceof com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI) {
                           com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI segment = (com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI) args[0];
                           switch (index) {
                               case 0: segment.addAll(data, null); break;
                               case 1: segment.addDataAt(data, row, section, null); break;
                               case 2: segment.setDataAt(data, row, section, null); break;
                               case 3: segment.removeAt(row, section, null); break;
                               case 4: segment.removeAll(null); break;
                           }
                       } else if (args[0] instanceof com.solvavo.api.ui.segui2.LuaSegUI2) {
                           com.solvavo.api.ui.segui2.LuaSegUI2 segment = (com.solvavo.api.ui.segui2.LuaSegUI2) args[0];
                           switch (index) {
                               case 0: segment.addAll(data, null); break;
                               case 1: segment.addDataAt(data, row, section, null); break;
                               case 2: segment.setDataAt(data, row, section, null); break;
                               case 3: segment.removeAt(row, section, null); break;
                               case 4: segment.removeAll(null); break;
                           }
                       }
                       // selectedRowIndex does not depend on the segment type. args[1] is stored
                       // as the widget's selected-row attribute exactly as the script passed it.
                       if (index == 5) {
                           ((LuaWidget) args[0]).setTable(com.solvavo.api.ui.segui2.LuaSegUI2.ATTR_SEGUI_SELECTED_ROW_INDEX, args[1]);
                       }
                   }
               });
               return null;
           }

           @Override
           public String[] getMethods() {
               return methods;
           }

           @Override
           public String getNameSpace() {
               return null;
           }
       };
    }
    
    /**
     * Builds the widget library. Every command takes the target widget in args[0], and each one is
     * run either directly or on the main thread, depending on whether it returns a value.
     */
    public static Library createWidgetLibInstance() {
        return new Library() {
            private Object[] pendingArgs = null;
            
            @Override
            public Object[] execute(String methodName, Object[] params) {
                String method = methodName.intern();
                final Object[] args = params;
                
                // The listed commands run on the calling thread and may return values. Every other
                // command is posted to the main thread and returns null.
                if(method != "removeFromParent" && method != "setGestureRecognizer" && method != "setGestureRecognizerForAllForms"
                        && method != "getPreferredSize" && method != "getBadge" && method != "convertPointToWidget" && method != "convertPointFromWidget"
                        && method != "clone" && method != "addGestureRecognizer") {
                    // For setVisibility, the visibility property is written at once on the calling
                    // thread. The posted setVisibility call then runs later on the main thread.
                    // The property write needs more than one argument and a Boolean at args[1].
                    if(method == "setVisibility"){
                        if(params.length > 1 && args[0] != null){
                            ((LuaWidget)args[0]).setProperty(LuaWidget.ATTR_WIDGET_ISVISIBLE,
                                    ((Boolean)args[1]).booleanValue());
                        }
                    }
                    KonyMain.runOnMainThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            executeWidget(method, args);
                        }
                    });
                    return null;
                }
               return executeWidget(method, params);
            }       
            
            // Handles one command and returns its result array, or null for commands that only act
            // on the widget. Most commands check the widget and argument count first and throw
            // LuaError 900 or 11001.
            private Object[] executeWidget(String method, Object[] args) {
                Object[] retVal = null;
                if(method == "setVisibility"){
                    KonyApplication.getKonyLoggerInstance().log(0, "WindowsLib","Calling Widget .setvisibility");
                    if (args[0] == null || args.length == 0) {
                        throw new LuaError("Invalid parameters specified for widget setVisbility", 900);
                    }
                    
                    // A third argument selects the three-argument setVisibility overload, which
                    // receives args[2] as given. Two arguments use the plain overload.
                    if(args.length > 2)
                        ((LuaWidget) args[0]).setVisibility(((Boolean) args[1]).booleanValue(), args[2] );
                    else
                        ((LuaWidget) args[0]).setVisibility(((Boolean) args[1]).booleanValue());
                }
                else if(method == "setFocus"){
                    KonyApplication.getKonyLoggerInstance().log(0, "WindowsLib","Calling Widget .setfocus");

                    if (args[0] == null || args.length == 0) {
                        throw new LuaError("Invalid parameters specified for widget setFocus", 900);
                    }
                    ((LuaWidget) args[0]).setFocus();
                }
                else if(method == "setEnabled"){
                    KonyApplication.getKonyLoggerInstance().log(0, "WindowsLib","Calling Widget .setEnable");
                    if (args[0] == null || args.length == 0) {
                        throw new LuaError("Invalid parameters specified for widget setEnabled",900);
                    }
                    // With exactly two arguments the widget's own enabled state is set. With more
                    // arguments the widget is not touched: false shows the shared loader and true
                    // dismisses it.
                    if(args.length == 2)
                        ((LuaWidget) args[0]).setEnabled((Boolean)args[1]);
                    else {
                        if(!(Boolean)args[1])
                        { //block
                                LuaBlockUI loader = LuaBlockUI.getInstance();
                                // The loader's status text is set only when args[2] has a non-nil
                                // contenttobedisplayed entry. args[2] must be a LuaTable for this
                                // cast.
                                Object value = ((LuaTable)args[2]).getTable("contenttobedisplayed");
                                if(value != LuaNil.nil)
                                    loader.setStatusText(value.toString());
                                loader.show();
                        }
                        else {
                            LuaBlockUI loader = LuaBlockUI.getInstance();
                            loader.dismiss();
                        }
                        
                    }
                }
                else if(method == "setGestureRecognizer" || method == "addGestureRecognizer"){
                    // Needs the widget plus type, configuration and callback, four elements in
                    // all. The type goes through toString and parseDouble, so 2.0 becomes "2.0",
                    // then 2.0, then 2.
                    if (args[0] == null || args.length < 4) {
                        throw new LuaError("Invalid parameters specified for widget setGestureRecognizer() API",900);
                    }
                    int gestureType = (int)Double.parseDouble(args[1].toString());
                    // A LuaContainer returns its recognizer at once. An ARSceneWidget's result
                    // goes into retVal and is returned at the end. Any other widget type yields
                    // null.
                    if(args[0] instanceof LuaContainer){
                        return new Object[] { ((LuaContainer)args[0]).addGestureRecognizer(gestureType, args[2], args[3]) };
                    }
                    else if (args[0] instanceof ARSceneWidget) {
                        retVal = new Object[] { ((ARSceneWidget) args[0]).addGesture(gestureType, args[2], args[3]) };
                    }
                }
                else if(method == "removeGestureRecognizer"){
                    // Removal needs the widget and the recognizer reference in args[1]. As with
                    // adding, only LuaContainer and ARSceneWidget are handled.
                    if (args[0] == null || args.length < 2) {
                        throw new LuaError("Invalid parameters specified for widget removeGestureRecognizer API",900);
                    }
                    if(args[0] instanceof LuaContainer){
                        ((LuaContainer)args[0]).removeGestureRecognizer(args[1]);
                    }
                    else if (args[0] instanceof ARSceneWidget) {
                        ((ARSceneWidget) args[0]).removeGesture(args[1]);
                    }
                }
                else if(method == "setGestureRecognizerForAllForms"){
                 int gestureType;
                 Object ret;
                 // Applies to every form, not one widget. args[0] is the gesture type, parsed the
                 // same way as in setGestureRecognizer, and args[1] and args[2] are passed through
                 // to LuaForm.
                 if (args == null || args.length < 3) {
                     throw new LuaError("Invalid parameters specified for "
                             + "widget setGesturerecognizerForAllForms() API",
                             900);
                 }
                 gestureType = (int)Double.parseDouble(args[0].toString());
                 ret = LuaForm.setGestureRecognizerForAllForms(gestureType, args[1],
                         args[2]);
                  KonyApplication.getKonyLoggerInstance().log(1, "WindowsLib", "EXIT setgesturerecognizerforallforms");
                  return new Object[] { ret };
                }
                else if(method == "removeGestureRecognizerForAllForms"){
                 // Passes args[0] to LuaForm so that the recognizer is removed from all forms.
                 // Nothing is returned.
                 if (args == null || args.length < 1) {
                     throw new LuaError("Invalid parameters specified for widget"
                             + " removeGestureRecognizerForAllForms() API",900);
                 }
                 LuaForm.removeGestureRecognizerForAllForms(args[0]);
                 KonyApplication.getKonyLoggerInstance().log(1, "WindowsLib", "EXIT removegesturerecognizerforallforms");
                }
                else if(method == "setBadge"){
                 // A null widget makes the call a silent no-op. The type check is skipped in that
                 // case.
                 if (args[0] == null) {
                     return retVal;
                 }
                 // Requires two or three arguments with a String at args[1]. For example, (w, "3")
                 // sets badge "3" with a null icon, and (w, "3", "i.png") also passes the icon. A
                 // non-String third argument leaves the icon null.
                 if (! (((args.length == 2) && (args[1] instanceof String)) || ((args.length == 3) && (args[1] instanceof String)))) {
                     throw new LuaError("Invalid type of arguments for widget setBadge() API", 11001);
                 }
                 String icon = null;
                 if((args.length == 3) && (args[2] instanceof String)) {
                     icon = (String)args[2];
                 }
                 if (args[0] instanceof LuaWidget) {
                     ((LuaWidget) args[0]).setBadge((String)args[1], icon);
                 }
                }
                else if(method == "getBadge"){
                 if (args[0] instanceof LuaWidget) {
                     String text = ((LuaWidget) args[0]).getBadge();
                     // A missing badge is reported to the script as LuaNil.nil, never as a Java
                     // null.
                     retVal = new Object[] {(text == null) ? LuaNil.nil : new String(text)};
                 }
                }
                else if (method == "applyAnimation") {
                 KonyApplication.getKonyLoggerInstance().log(0, "WindowsLib","Calling Widget .applyAnimation");
                 // Requires exactly four arguments with an animation table at args[1]. args[2] and
                 // args[3] go to applyAnimation unchecked.
                 if (args[0] == null || args.length != 4 || !(args[1] instanceof LuaTable)) {
                     throw new LuaError("Invalid parameters specified for widget applyAnimation()", 900);
                 }
                 ((LuaWidget) args[0]).applyAnimation((LuaTable) args[1], args[2], args[3]);
                } else if (method == "removeFromParent") {
                 KonyApplication.getKonyLoggerInstance().log(0, "WindowsLib","Calling Widget .removeFromParent");
                 if (args[0] == null) {
                     throw new LuaError("Invalid parameters specified for widget "
                             + "removeFromParent()", 900);
                 }
                 // Runs on the calling thread, so its return value can reach the script as a
                 // one-element array.
                 retVal = new Object[] { ((LuaWidget) args[0]).removeFromParent() };
                }
                else if (method == "animate") {
                 KonyApplication.getKonyLoggerInstance().log(0, "WindowsLib","Calling Widget .animate");
                 // Needs the widget and an animation definition, at least two arguments. The
                 // progress and completion arguments at positions 2 and 3 default to LuaNil.nil
                 // when absent.
                 if (args[0] == null || args.length == 1) {
                     throw new LuaError("Invalid parameters specified for "
                             + "widget animate()", 900);
                 }
                 Object progress = LuaNil.nil;
                 Object completionFunction = LuaNil.nil;
                 if (args.length >= 3)
                     progress = args[2];
                 if (args.length >= 4)
                     completionFunction = args[3];
                 
                 ((LuaWidget) args[0]).setAnimation(args[1], progress, completionFunction);
                }else if(method == "getPreferredSize"){
                    if (args[0] == null || args[1] == null) 
                        throw new LuaError("Invalid parameters specified", 900);
                    // args[1] is the size input passed to the widget. Both arguments must be
                    // non-null.
                    retVal = new Object[] { ((LuaWidget) args[0]).getPreferredSize(args[1]) };
                }else if(method == "convertPointToWidget"){
                    KonyApplication.getKonyLoggerInstance().log(0, "WindowsLib","ENTER convertPointToWidget() method");
                    // Requires exactly three arguments: the widget, the point and the other
                    // widget, which are passed in that order.
                    if((args == null) ||  args.length != 3)
                    {
                        throw new LuaError("Invalid number of arguments to convertPointToWidget() method",11001);
                    }
                    retVal = new Object[] { ((LuaWidget) args[0]).convertPointToWidget(args[1],args[2]) };
                }else if(method == "convertPointFromWidget"){
                    KonyApplication.getKonyLoggerInstance().log(0, "WindowsLib","ENTER convertPointFromWidget() method");
                    if((args == null) ||  args.length != 3)
                    {
                        throw new LuaError("Invalid number of arguments to convertPointFromWidget() method",11001);
                    }
                    retVal = new Object[] { ((LuaWidget) args[0]).convertPointFromWidget(args[1],args[2]) };
                }else if(method == "clone"){
                    KonyApplication.getKonyLoggerInstance().log(0, "WindowsLib","ENTER clone() method");
                    String cloneId = null;
                    // The clone id is read only when exactly two arguments are given, after
                    // conversion through CommonUtil with mode 2. With one argument the clone gets
                    // a null id.
                    if((args!= null) && (args.length == 2)){
                        Object cloneIdValue = CommonUtil.getConvertedParamValue(args[1], 2);
                        cloneId = (cloneIdValue == null ? null : (String) cloneIdValue);
                    }
                    retVal = new Object[] { ((LuaWidget) args[0]).clone(cloneId) };
                }
                return retVal;
            }
            @Override
            public Object[] execute(int opcode, Object[] args) {
                return new Object[0];
            }
            @Override
            public String[] getMethods() {
                // The names advertised to the script side. Lowercase names such as "setvisibility"
                // sit next to camel-case ones such as "applyAnimation".
                return new String[] { "setvisibility", "setfontcolor",
                        "setfocus", "setenabled", "setgesturerecognizer",
                        "removegesturerecognizer", "setgesturerecognizerforallforms",
                        "removegesturerecognizerforallforms", "setbadge", "getbadge", "applyAnimation",
                		"removeFromParent", "animate", "getPreferredSize", 
                		"convertPointToWidget", "convertPointFromWidget", "clone" };
            }
            
            @Override
            public String getNameSpace() {
                return "widget";
            }
            
        }; 
    }
    
    /**
     * Builds the textbox2 library. Both methods are posted with KonyMain.runOnMainThread, and the
     * three-argument execute does the work there.
     */
    public static Library createTextBox2LibInstance() {
       return new Library(){
           private static final String setNumericKeyboardTypeKey = "setNumericKeyboardType";
           private static final String setAutocapitalizationTypeKey = "setAutocapitalizationType";
           @Override
           public Object[] execute(String methodName, final Object[] args) {
               // Hands the name, this library and the arguments to the main thread, then returns
               // null without waiting.
               KonyMain.runOnMainThread(methodName, this, args);
               return null;
           }
           
           @Override
           public Object[] execute(int opcode, Object[] args) {
               return new Object[]{};

           }
           @Override
           public String[] getMethods() {
               return new String[]{setNumericKeyboardTypeKey, setAutocapitalizationTypeKey};

           }
           @Override
           public String getNameSpace() {
               return "textbox2";

           }

           public Object[] execute(final String methodName, Object[] params, boolean isThread) {
               String name = methodName;
               final Object[] args = params;
               name = name.intern();

               // The target widget is the third argument, and args[0] and args[1] are the keyboard
               // settings. LuaError is thrown when no LuaTextField2 is found for the widget.
               if(name == setNumericKeyboardTypeKey) {
                   LuaTextField2 tbox = LuaTextField2.getTextBoxObject((LuaWidget)args[2]);
                   if(tbox == null) {
                       throw new LuaError("invalid iterator or textbox widget ", KonyErrors.ERROR_CODE_INVALID_DATATYPE);
                   }
                   tbox.setNumericKeyboardType(args[0],args[1]);
               }else if(name == setAutocapitalizationTypeKey) { 
                   // Here the widget is the second argument and args[0] is the capitalization
                   // setting. The missing-textbox check is the same as above.
                   LuaTextField2 tbox = LuaTextField2.getTextBoxObject((LuaWidget)args[1]);
                   if(tbox == null) {
                       throw new LuaError("invalid iterator or textbox widget parameter specified",
                                   KonyErrors.ERROR_CODE_INVALID_DATATYPE);
                   }
                   tbox.setAutoCapitalization(args[0]);
               }
               return null;
           }
       };
    }
    
    /**
     * Builds the tab-widget library. Its setVisibility can either be queued through LuaWidget's
     * shared command state or applied directly.
     */
    public static Library createTabWidgetLibInstance() {
        return new Library(){
            private static final String setVisibilityKey = "setVisibility";
            private static final String setSkinKey = "setSkin";

            @Override
            public Object[] execute(String methodName, Object[] params) {
                String method = methodName.intern();
                Object[] args = params;
                // Any name other than setVisibility and setSkin is posted to the main thread.
                // Those two run directly, and setVisibility needs at least three arguments: the
                // container, the tab and a Boolean.
                if(method != setVisibilityKey && method != setSkinKey && method != null) {
                    KonyMain.runOnMainThread(method, this, args);
                    return null;
                }
                else {
                    if(method == setVisibilityKey && (args == null || args.length < 3)) {
                        throw new LuaError("Invalid number of arguments to kony.ui.setVisibility", KonyErrors.ERROR_CODE_INVALID_ARGUMENTS);
                    }
                    LuaTabWidget.setVisibilityOfWidget((LuaContainer)args[0], args[1], ((Boolean)args[2]).booleanValue());
                }
                return null;
            }         

            // If no command is queued and the call is off the UI thread with the widget already on
            // a form, the call is recorded in LuaWidget's static command fields and returns null.
            // An EXECUTEUI message carrying this library then goes to the front of the Lua
            // handler. In every other case visibility is applied directly.
            public Object[] execute(String name, Object[] params, boolean isThread) {
                String methodName = name.intern();
                Object[] args = params;

                if(methodName == setVisibilityKey) {
                    if(!LuaWidget.isCommandQueued()){                        
                        if(!(KonyMain.getUIThread() == Thread.currentThread()) && LuaWidget.isAddedToForm((LuaWidget)args[0]) ) {
                            LuaWidget.setCommandQueue(true);
                            LuaWidget.resetCommandQueue();
                            LuaWidget.setCommand(setVisibilityKey);
                            LuaWidget.setCommandwidget((LuaWidget)args[0]);
                            LuaWidget.setCommandArgs(args);
                            Message msg = new Message();
                            msg.what = Constants.EXECUTEUI;
                            msg.obj = this;
                            // The UI-result flag is set to true here, while the add and postData
                            // paths in this file set it to false.
                            KonyMain.setUiResult(true);
                            KonyMain.getLuaHandler().sendMessageAtFrontOfQueue(msg);
                            return null;
                        }
                    }
                    else {
                        // While a command is queued, a second setVisibility for the same widget is
                        // dropped. The name is compared without regard to case and the widget by
                        // equals. A different command or widget goes on to the direct call.
                        if(LuaWidget.getCommand().equalsIgnoreCase(setVisibilityKey) && ((LuaWidget) (args[0]))
                                .equals(LuaWidget.getCommandwidget())) {
                            //duplicate command call.. return
                            return null;
                        }
                    } 
                }
                LuaTabWidget.setVisibilityOfWidget((LuaContainer)args[0], args[1], ((Boolean)args[2]).booleanValue());                
                return null;
            }

            @Override
            public Object[] execute(int opcode, Object[] args) {
                return new Object[0];
            }
            @Override
            public String[] getMethods() {
                return new String[] {setVisibilityKey,setSkinKey};
            }
            

            @Override
            public String getNameSpace() {
                return null;
            }
            
        };

    }
    
    /**
     * Builds the pickerview library. Every call is posted to the main thread and returns null at
     * once.
     */
    public static Library createPickerViewLibInstance() {

        return new Library() {

            private static final String setComponentDataKey = "setComponentData";
            private static final String setSelectedKeyKey = "setSelectedKeyInComponent";

            private Object[] pendingArgs2 = null;

            @Override
            public Object[] execute(String methodName, final Object[] args) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // methodName is interned inside executePickerView, so the == checks there
                        // work when it runs on the main thread.
                        executePickerView(methodName, args);
                    }
                });
                return null;
            }

            private Object[] executePickerView(String methodName, Object[] args) {
                String method = methodName.intern();
                // Needs at least three arguments: the picker, a component index as a Double and
                // the data table. A 2.0 index is passed as 2.
                if (method == setComponentDataKey) {
                    KonyApplication.getKonyLoggerInstance().log(0, "WindowsLib","ENTER pickerview.setcomponentdata() method");
                    if ((args == null) || (args.length < 3))
                    {
                        throw new LuaError("Invalid number of arguments or invalid type of arguments to pickerview.setcomponentdata() method",11001);
                    }
                    LuaPickerView pickerView = (LuaPickerView)args[0];
                    pickerView.setComponentData(((Double)args[1]).intValue(), (LuaTable)args[2]);               
                }
                else if (method == setSelectedKeyKey){
                    KonyApplication.getKonyLoggerInstance().log(0, "WindowsLib","ENTER pickerview.setselectedkeyincomponent() method");
                    if ((args == null) || (args.length < 3))
                    {
                        throw new LuaError("Invalid number of arguments or invalid type of arguments to pickerview.setcomponentdata() method",11001);
                    }
                    LuaPickerView pickerView = (LuaPickerView)args[0];
                    pickerView.setSelectedKey((String)args[1], ((Double)args[2]).intValue());
                }
                return null;
            }

            @Override
            public Object[] execute(int opcode, Object[] args) {
                return new Object[0];
            }

            @Override
            public String[] getMethods() {
                return new String[] { setComponentDataKey, setSelectedKeyKey};
            }

            @Override
            public String getNameSpace() {
                return "pickerview";
            }

        };

    }
    
    /**
     * Builds the flex-container library: add, remove and removeAll on a LuaFlexLayout or
     * LuaContainer, all on the calling thread unless the add is queued.
     */
    public static Library createFlexContainerLibInstance() {
        return new Library() {
            private static final String addKey = "add";
            private static final String removeKey = "remove";
            private static final String removeAllKey = "removeAll";
            
            private Object[] pendingArgs = null;
            
            @Override
            public Object[] execute(String methodName, Object[] params) {
                String method = methodName.intern();
                Object[] args = params;
                
                if(method == null);
                else if (method == addKey){
                    // Off the UI thread, with no command queued, an add is queued only when the
                    // container is on a form and the child is a widget. Otherwise addChildren runs
                    // at once. Either way the call returns null there.
                    if(!LuaWidget.isCommandQueued()){                        
                        if(!(KonyMain.getUIThread() == Thread.currentThread())) {
                            if(LuaWidget.isAddedToForm((LuaWidget)args[0]) && args[1] instanceof LuaWidget){
                                LuaWidget.setCommandQueue(true);
                                LuaWidget.resetCommandQueue();
                                LuaWidget.setCommand(method);
                                LuaWidget.setCommandwidget((LuaWidget)args[0]);
                                LuaWidget.setCommandArgs(args);
                                Message msg = new Message();
                                msg.what = Constants.EXECUTEUI;
                                msg.obj = this;
                                KonyMain.setUiResult(false);
                                KonyMain.getLuaHandler().sendMessageAtFrontOfQueue(msg);
                            } else {
                                ((LuaFlexLayout)args[0]).addChildren(new Object[] { args[0], args[1] });
                            }
                            return null;
                        }
                    }
                    else {
                        // While a command is queued, a repeated add for the same container is
                        // dropped. A different container falls through to the direct add below.
                        if(LuaWidget.getCommand().equalsIgnoreCase(method) && ((LuaWidget) (args[0])).equals(LuaWidget.getCommandwidget())) {
                            //duplicate command call.. return
                            return null;
                        }
                    }
                    // A non-widget child is never added. With tracing on, a demo app shows the
                    // message on the device and any other app writes it to the log.
                    if(args[1] instanceof LuaWidget){
                        ((LuaFlexLayout)args[0]).addChildren(new Object[] { args[0], args[1] });
                    } else {
                        if(FlexUtil.isTraceEnabled()) {
                            if(KonySharedPrefs.getInstance().isDemoApp()) {
                             KonyMain.showErrorInDevice("kony.ui.add invoked with widget" + args[0] + 
                                     " on container " +  args[1]
                                             + ". But the container1 doesn't exists!");
                            }
                            else {
                                Log.e("Trace Message :  ", "kony.ui.add invoked with widget" + args[0] + 
                                        " on container " +  args[1]
                                        + ". But the container1 doesn't exists!");
                            }
                        }
                    }
                }
                else if(method == removeKey) {
                    // Removal needs a second argument that is a widget. Anything less is ignored,
                    // and with tracing on it is logged.
                    if(args.length >=2 && args[1] instanceof LuaWidget) {
                        removeFromContainer((LuaContainer)args[0], (LuaWidget)args[1]);
                    } else {
                        if(FlexUtil.isTraceEnabled()) {
                            Log.e("Trace Message :  ", "kony.ui.remove invoked with no child widget");
                        }
                    }
                }
                else if(method == removeAllKey) {
                    ((LuaContainer)args[0]).removeAll();
                }
                return null;            
            }
            
            // The order matters: the child leaves the parent, the parent's layout is updated, the
            // removal is marked animated, pending removals for the child are cleared, and the
            // owning form is laid out again. Only after that is the parent's view, if it exists,
            // invalidated. The parent must belong to a LuaForm, or the cast fails.
            private void removeFromContainer(LuaContainer parent, LuaWidget child) {
            	parent.removeWidget(child);
            	parent.updateLayoutIfChanged();
            	parent.animated = true;
            	parent.removePendingRemovals(child);
            	((LuaForm) LuaWidget.getParentForm(parent)).layout(true);
                ViewGroup container = (ViewGroup) (parent.getView());

        		if (container != null)
                	container.invalidate();
            }
            
            @Override
            public Object[] execute(int opcode, Object[] args) {
                return new Object[0];
            }

            @Override
            public String[] getMethods() {
                return new String[] { addKey, removeKey, removeAllKey };
            }

            @Override
            public String getNameSpace() {
                return null;
            }

        };
    }
    
    /**
     * Builds the form library. Its add and remove paths match the flex-container library but call
     * LuaForm.add, and it adds show and destroy.
     */
    public static Library createFormLibInstance() {
        return new Library() {
            private static final String addKey = "add";
            private static final String removeKey = "remove";
            private static final String removeAllKey = "removeAll";
            // show calls showLuaForm(false) and destroy calls destroy() on args[0]. Both run on
            // the calling thread without argument checks.
            private static final String showKey = "show";
            private static final String destroyKey = "destroy";
            
            private Object[] pendingArgs = null;
            
            @Override
            public Object[] execute(String methodName, Object[] params) {
                String method = methodName.intern();
                Object[] args = params;
                
                if(method == null);
                else if (method == addKey){
                    // The same queueing rules as the flex-container add apply: off the UI thread
                    // the call is either queued or added directly, and in both cases it returns
                    // null.
                    if(!LuaWidget.isCommandQueued()){                        
                        if(!(KonyMain.getUIThread() == Thread.currentThread())) {
                            if(LuaWidget.isAddedToForm((LuaWidget)args[0]) && args[1] instanceof LuaWidget){
                                LuaWidget.setCommandQueue(true);
                                LuaWidget.resetCommandQueue();
                                LuaWidget.setCommand(method);
                                LuaWidget.setCommandwidget((LuaWidget)args[0]);
                                LuaWidget.setCommandArgs(args);
                                Message msg = new Message();
                                msg.what = Constants.EXECUTEUI;
                                msg.obj = this;
                                KonyMain.setUiResult(false);
                                KonyMain.getLuaHandler().sendMessageAtFrontOfQueue(msg);
                            } else {
                                ((LuaForm)args[0]).add(new Object[] { args[0], args[1] });
                            }
                            return null;
                        }
                    }
                    else {
                        if(LuaWidget.getCommand().equalsIgnoreCase(method) && ((LuaWidget) (args[0])).equals(LuaWidget.getCommandwidget())) {
                            //duplicate command call.. return
                            return null;
                        }
                    }
                    if(args[1] instanceof LuaWidget){
                        ((LuaForm)args[0]).add(new Object[] { args[0], args[1] });
                    } else {
                        if(FlexUtil.isTraceEnabled()) {
                            if(KonySharedPrefs.getInstance().isDemoApp()) {
                             KonyMain.showErrorInDevice("kony.ui.add invoked with widget" + args[0] + 
                                     " on container " +  args[1]
                                             + ". But the container1 doesn't exists!");
                            }
                            else {
                                Log.e("Trace Message :  ", "kony.ui.add invoked with widget" + args[0] + 
                                        " on container " +  args[1]
                                        + ". But the container1 doesn't exists!");
                            }
                        }
                    }
                }
                else if(method == removeKey) {
                    // Removal needs a widget child at args[1]. It then follows the same layout and
                    // invalidate sequence as the flex-container remove.
                    if(args.length >=2 && args[1] instanceof LuaWidget) {
                        removeFromContainer((LuaContainer)args[0], (LuaWidget)args[1]);
                    } else {
                        if(FlexUtil.isTraceEnabled()) {
                            Log.e("Trace Message : ", "kony.ui.remove invoked with no child widget");
                        }
                    }
                }
                else if(method == removeAllKey) {
                    ((LuaContainer)args[0]).removeAll();
                }
                else if(method == showKey) {
                    ((LuaForm)args[0]).showLuaForm(false);
                }
                else if(method == destroyKey) {
                    ((LuaForm)args[0]).destroy();
                }
                return null;            
            }
            
            private void removeFromContainer(LuaContainer parent, LuaWidget child) {
            	parent.removeWidget(child);
            	parent.updateLayoutIfChanged();
            	parent.animated = true;
            	parent.removePendingRemovals(child);
            	((LuaForm) LuaWidget.getParentForm(parent)).layout(true);
                ViewGroup container = (ViewGroup) (parent.getView());

        		if (container != null)
                	container.invalidate();
            }
            
            @Override
            public Object[] execute(int opcode, Object[] args) {
                return new Object[0];
            }

            @Override
            public String[] getMethods() {
                return new String[] { addKey, removeKey, removeAllKey, showKey, destroyKey};
            }

            @Override
            public String getNameSpace() {
                return null;
            }

        };
    }
    
    /** The box library: a child widget removed from a box (or another container), or all of them. */
    public static Library createBoxLibInstance() {
        return new Library() {
            private final String[] methods = { "remove", "removeAll" };

            // Runs on the calling thread with no argument checks. Index 0 removes the widget at
            // args[1], index 1 removes all children, and any other index does nothing.
            @Override
            public Object[] execute(int index, Object[] args) {
                LuaContainer box = (LuaContainer) args[0];
                if (index == 0) {
                    box.removeWidget((LuaWidget) args[1]);
                } else if (index == 1) {
                    box.removeAll();
                }
                return null;
            }

            @Override
            public String[] getMethods() {
                return methods;
            }

            @Override
            public String getNameSpace() {
                return "box";
            }
        };
    }

    /** The horizontal image strip library: an image set or removed at an index, or all removed, in the strip's view. */
    public static Library createHImageStripLibInstance() {
        return new Library() {
            private final String[] methods = { "setDataAt", "removeAt", "removeAll" };

            @Override
            public Object[] execute(final int index, final Object[] args) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The strip is taken from the widget's automation view. A view that is not
                        // an IKonyImageStrip makes the call a no-op. Indexes pass through
                        // unchanged, so setDataAt(strip, "a.png", 2.0) sets position 2.
                        Object view = ((LuaWidget) args[0]).getViewForAutomation();
                        if (view instanceof com.solvavo.api.ui.IKonyImageStrip) {
                            com.solvavo.api.ui.IKonyImageStrip strip = (com.solvavo.api.ui.IKonyImageStrip) view;
                            switch (index) {
                                case 0: strip.setDataAt((String) args[1], ((Double) args[2]).intValue()); break;
                                case 1: strip.removeAt(((Double) args[1]).intValue()); break;
                                case 2: strip.removeAll(); break;
                            }
                            // The strip is refreshed after every change, including removeAll, so
                            // that its view shows the new data.
                            strip.refresh();
                        }
                    }
                });
                return null;
            }

            @Override
            public String[] getMethods() {
                return methods;
            }

            @Override
            public String getNameSpace() {
                return "himagestrip";
            }
        };
    }

    /**
     * The application's idle timeout: after args[0] minutes without user interaction the callback
     * args[1] runs (registerForIdleTimeout); unregisterForIdleTimeout stops it.
     */
    public static Library createAppLibInstance() {
        return new Library() {
            private final String[] methods = { "registerForIdleTimeout", "unregisterForIdleTimeout" };

            @Override
            public Object[] execute(int index, final Object[] args) {
                if (index == 0) {
                    // Minutes are converted to milliseconds. 5 becomes 300000 and 0.5 becomes
                    // 30000, with any fraction of a millisecond truncated by the long cast.
                    KonyMain.registerIdleTimeout((long) (((Number) args[0]).doubleValue() * 60000), new Runnable() {
                        @Override
                        public void run() {
                            // An exception from the callback is logged at level 2 instead of
                            // reaching the idle-timeout caller. A null message is logged as the
                            // text "null".
                            try {
                                ((Function) args[1]).execute(null);
                            } catch (Exception e) {
                                KonyApplication.getKonyLoggerInstance().log(2, TAG, "" + e.getMessage());
                            }
                        }
                    });
                } else if (index == 1) {
                    KonyMain.unregisterIdleTimeout();
                }
                return null;
            }

            @Override
            public String[] getMethods() {
                return methods;
            }

            @Override
            public String getNameSpace() {
                return "application";
            }
        };
    }

    /** The 2D/3D chart library: refresh lays the chart widget out again. */
    public static Library createChart2d3dLibInstance() {
        return new Library() {
            private final String[] methods = { "refresh" };

            @Override
            public Object[] execute(int index, final Object[] args) {
                // Every index schedules reLayout on the main thread. Since refresh is the only
                // method, the index is not checked.
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ((LuaWidget) args[0]).reLayout();
                    }
                });
                return null;
            }

            @Override
            public String[] getMethods() {
                return methods;
            }

            @Override
            public String getNameSpace() {
                return "chart2d3d";
            }
        };
    }

    /**
     * The popup library: a popup (LuaPopUp) is a form, and its widgets are added, removed, replaced,
     * listed and scrolled to, and the popup destroyed, as a form's are; dismiss closes its window.
     * Indexes are the script's.
     */
    public static Library createPopUpLibInstance() {
        return new Library() {
            private final String[] methods = { "destroy", "add", "addAt", "remove", "removeAt", "removeAll",
                    "replaceAt", "widgets", "scrollToBeginning", "scrollToEnd", "scrollToWidget", "dismiss" };

            @Override
            public Object[] execute(int index, Object[] args) {
                // args[0] is cast to LuaForm for every method. The animation argument is args[3]
                // when more than three arguments are given, and null otherwise. Everything runs on
                // the calling thread.
                LuaForm popup = (LuaForm) args[0];
                Object anim = args.length > 3 ? args[3] : null;
                switch (index) {
                    case 0: popup.destroy(); break;
                    case 1: popup.add(args); break;
                    case 2: popup.addAt(args[1], ((Double) args[2]).intValue(), anim); break;
                    case 3: popup.removeFromLua(args[1]); break;
                    // removeAt, replaceAt and widgets return the popup's own result arrays
                    // unchanged. removeAt's optional second argument is args[2].
                    case 4: return popup.removeAt(((Double) args[1]).intValue(), args.length > 2 ? args[2] : null);
                    case 5: popup.removeAll(); break;
                    case 6: return popup.replaceAt(args[1], ((Double) args[2]).intValue(), anim);
                    case 7: return popup.widgets();
                    case 8: popup.scrollToBeginning(); break;
                    case 9: popup.scrollToEnd(); break;
                    case 10: popup.scrollToWidget(args[1]); break;
                    // Only dismiss needs the LuaPopUp subtype. The other methods use LuaForm's
                    // members.
                    case 11: ((LuaPopUp) popup).dismiss(); break;
                }
                return null;
            }

            @Override
            public String[] getMethods() {
                return methods;
            }

            @Override
            public String getNameSpace() {
                return "popup";
            }
        };
    }

    /**
     * The image gallery library: images are added (at the end or at an index), replaced and removed
     * in the gallery's view, KonyImageGallery2 or KonyImageGallery, which has no addDataAt.
     */
    public static Library createImageGalleryLibInstance() {
        return new Library() {
            private final String[] methods = { "add", "addDataAt", "setDataAt", "removeAt", "removeAll" };

            @Override
            public Object[] execute(final int index, final Object[] args) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The gallery is the widget returned by getWidget. Indexes pass through as
                        // given, so removeAt(g, 3.0) removes position 3.
                        Object view = ((LuaWidget) args[0]).getWidget();
                        if (view instanceof com.solvavo.api.ui.KonyImageGallery2) {
                            com.solvavo.api.ui.KonyImageGallery2 gallery = (com.solvavo.api.ui.KonyImageGallery2) view;
                            switch (index) {
                                case 0: gallery.add((String) args[1]); break;
                                case 1: gallery.addDataAt((String) args[1], ((Double) args[2]).intValue()); break;
                                case 2: gallery.setDataAt((String) args[1], ((Double) args[2]).intValue()); break;
                                case 3: gallery.removeAt(((Double) args[1]).intValue()); break;
                                case 4: gallery.removeAll(); break;
                            }
                        } else if (view instanceof com.solvavo.api.ui.KonyImageGallery) {
                            com.solvavo.api.ui.KonyImageGallery gallery = (com.solvavo.api.ui.KonyImageGallery) view;
                            // KonyImageGallery has no case for index 1, so addDataAt on it does
                            // nothing.
                            switch (index) {
                                case 0: gallery.add((String) args[1]); break;
                                case 2: gallery.setDataAt((String) args[1], ((Double) args[2]).intValue()); break;
                                case 3: gallery.removeAt(((Double) args[1]).intValue()); break;
                                case 4: gallery.removeAll(); break;
                            }
                        }
                    }
                });
                return null;
            }

            @Override
            public String[] getMethods() {
                return methods;
            }

            @Override
            public String getNameSpace() {
                return "imagegallery";
            }
        };
    }

    public static Library createDataGridLibInstance() {
        return new Library() {
            private static final String setDataKey = "setData";
            private static final String setColumnDefinitionKey = "setColumnDefinition";
            
            @Override
            public Object[] execute(String methodName, final Object[] args) {
                // Posts the call to the main thread and returns null without waiting.
                KonyMain.runOnMainThread(methodName, this, args);
                return null;
            }
            
            @Override
            public Object[] execute(int opcode, Object[] args) {
                return new Object[0];
            }

            @Override
            public String[] getMethods() {
                return new String[] { setDataKey, setColumnDefinitionKey };
            }

            @Override
            public String getNameSpace() {
                return "datagrid";
            }
            
            // Both methods need the grid and its data, at least two arguments. The value goes to
            // the scroll container with -1, -1 and 7 as the remaining arguments, and its tableView
            // is then cleared.
            public Object[] execute(final String methodName, Object[] params, boolean isThread) {            	
                Object[] args = params;
                String methodname = methodName.intern();
                if(methodname != null) {
                    if(methodname == setDataKey) { 
                        if(args == null || args.length < 2) {
                            throw new LuaError("Invalid args to kony.data.setData()",KonyErrors.ERROR_CODE_INVALID_ARGUMENTS);
                        }
                        LuaDataGrid ldg = (LuaDataGrid)args[0];
                        LuaDataGridScrollView ldgsview = ldg.getScrollCont();
                        ldgsview.setData(args[1], -1, -1, 7);
                        ldgsview.tableView= null;
                        // Reload and relayout happen only with exactly two arguments. A third
                        // argument of any kind leaves the grid to be reloaded by other code.
                        if (args.length ==2) {
                    		ldgsview.reloadData();
                        	((LuaWidget)ldg).reLayout();
                        }
                    }
                    else if(methodname == setColumnDefinitionKey) {
                        if(args == null || args.length < 2) {
                            throw new LuaError("Invalid args to kony.data.setColumnDefinition()",KonyErrors.ERROR_CODE_INVALID_ARGUMENTS);
                        }
                        LuaDataGrid ldg = (LuaDataGrid)args[0];
                        LuaDataGridScrollView ldgsview = ldg.getScrollCont();
                        ldgsview.setColumnDefinition(args[1], -1, -1, 7);
                        ldgsview.tableView= null;
                        if (args.length ==2) {
                    		ldgsview.reloadData();
                        	((LuaWidget)ldg).reLayout();
                        }
                    }
                }
                return null;
            }
        };
    }
    
    public static Library createCalendarWidgetLibInstance() {
        return new Library() {
            private static final String getCurrentDateAsYYYYMMDDKey = "getCurrentDateAsYYYYMMDD";
            private static final String getCurrentDateAsDDMMYYYYKey = "getCurrentDateAsDDMMYYYY";
            private static final String getCurrentDateAsMMDDYYYYKey = "getCurrentDateAsMMDDYYYY";
            private static final String getCurrentDateKey = "getCurrentDate";
            private static final String formatCalendarDateKey = "formatCalendarDate";
            
            @Override
            public Object[] execute(String methodName, final Object[] args) {
                // Runs the method through KonyMain.runOnMainThreadForResult and returns its
                // result, so the date string reaches the script.
                return KonyMain.runOnMainThreadForResult(methodName, this, args);
            }
            
            @Override
            public Object[] execute(int opcode, Object[] args) {
                return new Object[0];
            }

            @Override
            public String[] getMethods() {
                return new String[] { getCurrentDateAsYYYYMMDDKey, getCurrentDateAsDDMMYYYYKey, getCurrentDateAsMMDDYYYYKey, getCurrentDateKey, formatCalendarDateKey };
            }

            @Override
            public String getNameSpace() {
                return null;
            }

            // The three fixed-format methods and getCurrentDate need a non-null argument array,
            // although they do not read it. formatCalendarDate needs at least two arguments, with
            // the date table at args[1]. A null result gives the script no values.
            public Object[] execute(final String methodName, Object[] args, boolean isThread) {
                String method = methodName.intern();
                Object output = null;

                if((method == getCurrentDateAsYYYYMMDDKey) || (method == getCurrentDateAsDDMMYYYYKey) || (method == getCurrentDateAsMMDDYYYYKey)) {
                    if(args == null) {
                        throw new LuaError("Invalid arguments to calendar API!",KonyErrors.ERROR_CODE_INVALID_ARGUMENTS);
                    }
                    Calendar calendar = Calendar.getInstance();
                    if(method == getCurrentDateAsDDMMYYYYKey)
                        output = getCurrentDateAsDDMMYYYYKey(calendar);
                    else if(method == getCurrentDateAsMMDDYYYYKey)
                        output = getCurrentDateAsMMDDYYYYKey(calendar);
                    else
                        output = getCurrentDateAsYYYYMMDDKey(calendar);
                }
                else if(method == getCurrentDateKey) {
                    if(args == null) {
                        throw new LuaError("Invalid arguments to calendar API!",KonyErrors.ERROR_CODE_INVALID_ARGUMENTS);
                    }
                    output = getCurrentDateKey(Calendar.getInstance());
                }
                else if(method == formatCalendarDateKey) {
                    if(args == null || args.length < 2) {
                        throw new LuaError("Invalid arguments to calendar API!",KonyErrors.ERROR_CODE_INVALID_ARGUMENTS);
                    }
                    output = formatCalendarDateKey((LuaTable)args[1]);
                }
                if(output != null) {
                    return new Object[]{output};
                }
                return null;
            }

            protected String getCurrentDateAsDDMMYYYYKey(Calendar calendar) {
                if(calendar == null) {
                    throw new LuaError("Invalid arguments to calendar API!",KonyErrors.ERROR_CODE_INVALID_ARGUMENTS);
                }
                // The calendar is used only for its era: era 0 selects Locale.US and any other era
                // the default locale. The text comes from new Date(), two-digit day and month and
                // a four-digit year joined by hyphens.
                Locale local = calendar.get(Calendar.ERA) == 0 ? Locale.US : Locale.getDefault();
                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", local );
                return dateFormatter.format(new Date());
            }

            protected String getCurrentDateAsMMDDYYYYKey(Calendar calendar) {
                if(calendar == null) {
                    throw new LuaError("Invalid arguments to calendar API!",KonyErrors.ERROR_CODE_INVALID_ARGUMENTS);
                }
                Locale local = calendar.get(Calendar.ERA) == 0 ? Locale.US : Locale.getDefault();
                SimpleDateFormat dateFormatter = new SimpleDateFormat("MM-dd-yyyy", local);
                return dateFormatter.format(new Date());
            }

            protected String getCurrentDateAsYYYYMMDDKey(Calendar calendar) {
                if(calendar == null) {
                    throw new LuaError("Invalid arguments to calendar API!",KonyErrors.ERROR_CODE_INVALID_ARGUMENTS);
                }
                Locale local = calendar.get(Calendar.ERA) == 0 ? Locale.US : Locale.getDefault();
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", local);
                return dateFormatter.format(new Date());
            }

            protected String getCurrentDateKey(Calendar calendar) {
                if(calendar == null) {
                    throw new LuaError("Invalid arguments to calendar API!",KonyErrors.ERROR_CODE_INVALID_ARGUMENTS);
                }
                // Unlike the three methods above, this one always uses the default locale and
                // ignores the calendar's era.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                return dateFormatter.format(new Date());
            }
            
            // Parses the date entry with the inputformat entry in Locale.US, then joins the
            // requested calendar components, separated by single spaces. For example, if the
            // parsed month field is 0 and the day of month is 7, the components month then
            // day-of-month give "1 7". Missing inputformat or date raises LuaError, and a parse
            // error returns null.
            private String formatCalendarDateKey(LuaTable dateTable) {
                String retval = null;
                String convertedformat = null; 
                Calendar calendarObj = new GregorianCalendar();
                Object dateStr = null;
                LuaTable map = null;
                Object format = null;
                Object dateComponent = null;

                if((dateTable.map).get("inputformat") != null) {
                    format = (dateTable.map).get("inputformat");
                    convertedformat = format.toString();

                }else {
                    throw new LuaError("Invalid parameters specified for calendar.formatcalendardate() API", KonyErrors.ERROR_CODE_INVALID_DATATYPE);
                }

                SimpleDateFormat dateFormatter = new SimpleDateFormat(convertedformat, Locale.US);

                if((dateTable.map).get("date") != null)
                    dateStr = (dateTable.map).get("date");
                else
                    throw new LuaError("Invalid parameters specified for calendar.formatcalendardate() API", 
                                               KonyErrors.ERROR_CODE_INVALID_DATATYPE);

                // If conversion leaves no text, calendarObj keeps the current time from its
                // constructor, so the components describe now.
                String dateText = (String)CommonUtil.getConvertedParamValue(dateStr, 2); 
                if(dateText != null) {
                    Date dateObj = null;
                    try {
                        dateObj = dateFormatter.parse(dateText);        
                    } catch (ParseException e) {
                        Log.w(TAG, "Parse error while parsing " + dateText + " with format "+convertedformat + " performed by formatcalendardate API "); 
                        return null;
                    }
                    calendarObj.setTime(dateObj);
                }

                // Without a calendarcomponents table nothing is formatted and null is returned.
                if((dateTable.map).get("calendarcomponents") != null)
                    map = (LuaTable)((dateTable.map).get("calendarcomponents"));
                else
                    return null;

                Object[] keys = map.getKeys();

                Integer index;
                String key;
                // Components are read by integer position from 0 up to the key count minus one.
                // Each one must be a String and is lowercased, trimmed and interned before the ==
                // comparisons.
                for(int keyCount = 0; keyCount < keys.length; keyCount++) {
                    index = new Integer(keyCount);
                    dateComponent = map.getTable(index);
                    key = (((String)dateComponent).toLowerCase()).trim().intern(); 

                    if((key == YEAR_KEY) || (key == YEAR_ALT_KEY)) { 
                        
                        if(retval == null) 
                            retval = Integer.toString(calendarObj.get(Calendar.YEAR));
                        else
                            retval = retval + " " + Integer.toString(calendarObj.get(Calendar.YEAR));
                        
                    }else if((key == MONTH_KEY) || (key == MONTH_ALT_KEY)) { 

                        // Calendar.MONTH counts from 0, so 1 is added: the first month prints as 1
                        // and the last as 12.
                        if(retval == null) 
                            retval = Integer.toString(calendarObj.get(Calendar.MONTH) + 1);
                        else{
                            
                            retval = retval + " " + Integer.toString(calendarObj.get(Calendar.MONTH) + 1); 
                        }
                    }else if((key == DAY_OF_MONTH_KEY) || (key == DAY_OF_MONTH_ALT_KEY)) {

                        if(retval == null) 
                            retval = Integer.toString(calendarObj.get(Calendar.DAY_OF_MONTH));
                        else{
                            
                            retval = retval + " " + Integer.toString(calendarObj.get(Calendar.DAY_OF_MONTH));
                        }
                    }else if((key == DAY_OF_YEAR_KEY) || (key == DAY_OF_YEAR_ALT_KEY)) { 

                        if(retval == null) 
                            retval = Integer.toString(calendarObj.get(Calendar.DAY_OF_YEAR));
                        else{
                            
                            retval = retval + " " + Integer.toString(calendarObj.get(Calendar.DAY_OF_YEAR));
                        }

                    }else if (key == WEEKDAY_NAME_KEY) { 
                        // Full English day names are used regardless of locale. The first
                        // component sets retval and later ones append after a space.
                        int day = calendarObj.get(Calendar.DAY_OF_WEEK);

                        if(retval == null) {

                            switch(day) {
                            case Calendar.SUNDAY:
                                retval = "Sunday";
                                break;
                            case Calendar.MONDAY:
                                retval = "Monday";
                                break;
                            case Calendar.TUESDAY:
                                retval = "Tuesday";
                                break;
                            case Calendar.WEDNESDAY:
                                retval = "Wednesday";
                                break;
                            case Calendar.THURSDAY:
                                retval = "Thursday";
                                break;
                            case Calendar.FRIDAY:
                                retval = "Friday";
                                break;
                            case Calendar.SATURDAY:
                                retval = "Saturday";
                                break;
                            default :
                                return retval;
                            }

                        }else {

                            switch(day) {
                            case Calendar.SUNDAY:
                                retval = retval + " " + "Sunday";
                                break;
                            case Calendar.MONDAY:
                                retval = retval + " " + "Monday";
                                break;
                            case Calendar.TUESDAY:
                                retval = retval + " " + "Tuesday";
                                break;
                            case Calendar.WEDNESDAY:
                                retval = retval + " " + "Wednesday";
                                break;
                            case Calendar.THURSDAY:
                                retval = retval + " " + "Thursday";
                                break;
                            case Calendar.FRIDAY:
                                retval = retval + " " + "Friday";
                                break;
                            case Calendar.SATURDAY:
                                retval = retval + " " + "Saturday";
                                break;
                            default:
                                return retval;
                            }
                        }
                    }else if((key == WEEKDAY_SHORT_KEY) || (key == WEEKDAY_SHORT_ALT_KEY)) { 
                        // Short names come from the constants when this is the first component.
                        // After earlier components, Monday uses the literal "Mon" and the other
                        // days use inline text.
                        int day = calendarObj.get(Calendar.DAY_OF_WEEK);

                        if(retval == null) {

                            switch(day) {
                            case Calendar.SUNDAY:
                                retval = SUNDAY_SHORT_NAME;
                                break;
                            case Calendar.MONDAY:
                                retval = "Mon";
                                break;
                            case Calendar.TUESDAY:
                                retval = TUESDAY_SHORT_NAME;
                                break;
                            case Calendar.WEDNESDAY:
                                retval = "Wed";
                                break;
                            case Calendar.THURSDAY:
                                retval = THURSDAY_SHORT_NAME;
                                break;
                            case Calendar.FRIDAY:
                                retval = "Fri";
                                break;
                            case Calendar.SATURDAY:
                                retval = StringDecoder.decode("", (char) (XorKeyProviderA.key() ^ 0xaad33b03), (char) (XorKeyProviderC.key() ^ 0x3fb232a6), (char) (XorKeyProviderB.key() ^ 0xa0868833));
                                break;
                            default :
                                return retval;
                            }

                        }else {

                            switch(day) {
                            case Calendar.SUNDAY:
                                retval = retval + " " + StringDecoder.decodeAlt("", (char) (XorKeyProviderC.key() ^ 0x3fb23293), (char) (XorKeyProviderC.key() ^ 0x3fb232bf));
                                break;
                            case Calendar.MONDAY:
                                retval = retval + " " + "Mon";
                                break;
                            case Calendar.TUESDAY:
                                retval = retval + " " + StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d4ad), (char) (XorKeyProviderB.key() ^ 0xa0868853), (char) (XorKeyProviderD.key() ^ 0xb718d4a9));
                                break;
                            case Calendar.WEDNESDAY:
                                retval = retval + " " + StringDecoder.decodeAlt("7'-&)", (char) (XorKeyProviderA.key() ^ 0xaad33be3), (char) (XorKeyProviderD.key() ^ 0xb718d4a5));
                                break;
                            case Calendar.THURSDAY:
                                retval = retval + " " + StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d454), (char) (XorKeyProviderC.key() ^ 0x3fb23227), (char) (XorKeyProviderD.key() ^ 0xb718d4a3));                                
                                break;
                            case Calendar.FRIDAY:
                                retval = retval + " " + StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232e8), (char) (XorKeyProviderD.key() ^ 0xb718d489), (char) (XorKeyProviderD.key() ^ 0xb718d446));                                
                                break;
                            case Calendar.SATURDAY:
                                retval = retval + " " + StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb23213), (char) (XorKeyProviderD.key() ^ 0xb718d481), (char) (XorKeyProviderD.key() ^ 0xb718d41f));                                
                                break;
                            default :
                                return retval;
                            }
                        }
                    }else if((key == StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb23231), (char) (XorKeyProviderA.key() ^ 0xaad33b37), (char) (XorKeyProviderD.key() ^ 0xb718d426))) || (key == StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d4bc), (char) (XorKeyProviderB.key() ^ 0xa086883d)))) { 
                        // WEEK_OF_YEAR depends on the calendar's first-day-of-week and
                        // minimal-days settings for the default locale.
                        int wk = calendarObj.get(Calendar.WEEK_OF_YEAR);
                        
                        if(retval == null)
                            retval = Integer.toString(wk);
                        else {
                            
                            retval = retval + " " + Integer.toString(wk);
                        }
                    }else {
                        // An unrecognised component adds nothing and does not stop the loop.
                        continue;   
                    }
                }
        
                // null when no component matched; otherwise the space-separated values in request
                // order.
                return  retval;
            }
        };
    }
      
     /**
      * Builds the web library. postData and postMacData are queued through LuaWidget's command
      * state or posted directly on the LuaWeb widget.
      */
     public static Library createWebWidgetLibInstance() {
        return new Library() {
            private static final String postDataKey = "postData";
            private static final String postMacDataKey = "postMacData";
            
            private Object[] pendingArgs = null;
            
            @Override
            public Object[] execute(String methodName, Object[] params) {
                String method = methodName.intern();
                Object[] args = params;
                if (method == null)
                    return null;
                else if (method == postDataKey || method == postMacDataKey){
                    // Off the UI thread, with no command queued, the call is always queued: no
                    // form check applies, unlike add. It returns null.
                    if (!LuaWidget.isCommandQueued()) {
                        if(!(KonyMain.getUIThread() == Thread.currentThread())) {
                            LuaWidget.setCommandQueue(true);
                            LuaWidget.resetCommandQueue();
                            LuaWidget.setCommand(method);
                            
                            LuaWidget.setCommandwidget((LuaWidget)args[0]);
                            LuaWidget.setCommandArgs(args);
                            Message msg = new Message();
                            msg.what = Constants.EXECUTEUI;
                            msg.obj = this;
                            KonyMain.setUiResult(false);
                            KonyMain.getLuaHandler().sendMessageAtFrontOfQueue(msg);
                            return null;
                        }
                    }
                    else {
                        // While a command is queued, a repeated post for the same web widget is
                        // dropped. Any other call falls through to the direct post.
                        if (LuaWidget.getCommand().equalsIgnoreCase(method) && ((LuaWidget) (args[0])).equals(LuaWidget.getCommandwidget())) {
                            //duplicate command call.. return
                            return null;
                        }
                    }
                    LuaWeb web = (LuaWeb)args[0];
                    // The whole argument array, widget included, is handed to the web widget.
                    web.postData(args);
                    // The loader is shown only when the current activity's class name matches the
                    // fixed constant, compared without regard to case.
                    if(KonyMain.getActContext().getClass().getName().equalsIgnoreCase(StringDecoder.decodeAlt("", (char) (XorKeyProviderB.key() ^ 0xa086889d), (char) (XorKeyProviderA.key() ^ 0xaad33b2f)))){
                       LuaBlockUI loader = LuaBlockUI.getInstance(); 
                       loader.show();
                    }
                }
                return null;            
            }
            
            @Override
            public Object[] execute(int opcode, Object[] args) {
                return new Object[0];
            }
            
            @Override
            public String[] getMethods() {
                return new String[] { postDataKey, postMacDataKey };
            }
            
            @Override
            public String getNameSpace() {
                return null;
            }
            
        };
    }

}
