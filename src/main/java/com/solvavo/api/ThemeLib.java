/*
 * Exposes theme operations to Lua scripts. execute dispatches on a method index to handlers that
 * check the script's argument array, delegate to Themes, and report outcomes by queuing the
 * caller's success or error Function on the Lua handler. Setting a theme, and deleting the current
 * one, change what the visible screen shows, so the current LuaForm is rebuilt on the main thread
 * before the success callback is queued. A wrong argument count raises LuaError 11001, while a nil
 * name goes to the error callback instead. Synchronous results come back from execute as a
 * one-element array or as null.
 */
package com.solvavo.api;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.util.Themes;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import stringcipher.XorKeyA;
import stringcipher.XorKeyB;
import stringcipher.XorKeyC;
import stringcipher.XorKeyD;
import stringcipher.StringDecoder;

/**
 * Implements the Library contract: the host takes the names from getMethods and passes a position
 * in that array to execute as methodIndex.
 */
public class ThemeLib implements Library {
	private static final String logTag = StringDecoder.decodeWithTwoKeys("",
			(char) (XorKeyA.keyA() ^ 0x3d32bcec),
			(char) (XorKeyA.keyA() ^ 0x3d32bc70));

    // List of methods supported by this library
    public static final String SET_CURRENT_THEME = StringDecoder.decodeWithThreeKeys("",
            (char) (XorKeyB.keyB() ^ 0x93abfb9b),
            (char) (XorKeyA.keyA() ^ 0x3d32bcdb),
            (char) (XorKeyA.keyA() ^ 0x3d32bc71));
    public static final String IS_THEME_PRESENT = StringDecoder.decodeWithTwoKeys("",
            (char) (XorKeyB.keyB() ^ 0x93abfbc4),
            (char) (XorKeyC.keyC() ^ 0x87572d39));
    public static final String ALL_THEMES = StringDecoder.decodeWithTwoKeys("",
            (char) (XorKeyD.keyD() ^ 0x19408993),
            (char) (XorKeyD.keyD() ^ 0x194089b5));
    
    public static final String GET_ALL_THEMES = StringDecoder.decodeWithTwoKeys("",
            (char) (XorKeyD.keyD() ^ 0x1940896e),
            (char) (XorKeyC.keyC() ^ 0x87572d32));
    public static final String GET_CURRENT_THEME = StringDecoder.decodeWithThreeKeys("",
            (char) (XorKeyB.keyB() ^ 0x93abfba2),
            (char) (XorKeyC.keyC() ^ 0x87572da6),
            (char) (XorKeyA.keyA() ^ 0x3d32bc74));
    public static final String CREATE_THEME = StringDecoder.decodeWithTwoKeys("",
            (char) (XorKeyB.keyB() ^ 0x93abfbff),
            (char) (XorKeyB.keyB() ^ 0x93abfb1a));
    public static final String CREATE_THEME_FROM_JSON_STRING = StringDecoder.decodeWithTwoKeys("",
            (char) (XorKeyA.keyA() ^ 0x3d32bcc5),
            (char) (XorKeyB.keyB() ^ 0x93abfb1e));
    public static final String GET_CURRENT_THEME_DATA = StringDecoder.decodeWithThreeKeys("",
            (char) (XorKeyC.keyC() ^ 0x87572d76),
            (char) (XorKeyA.keyA() ^ 0x3d32bc30),
            (char) (XorKeyC.keyC() ^ 0x87572d3c));
    public static final String DELETE_THEME = StringDecoder.decodeWithTwoKeys("",
            (char) (XorKeyC.keyC() ^ 0x87572de1),
            (char) (XorKeyD.keyD() ^ 0x194089b7));

    /**
     * The order here fixes the indexes that execute switches on: 0 sets the theme, 1 tests
     * presence, 2 and 7 both list all themes, 3 gets the current id, 4 creates, 5 gets current
     * metadata, 6 deletes and 8 creates from a JSON string.
     */
    private static final String[] methodNames = new String[] {
    		StringDecoder.decodeWithTwoKeys("",
    				(char) (XorKeyC.keyC() ^ 0x87572d0d),
    				(char) (XorKeyC.keyC() ^ 0x87572d3a)),
    		StringDecoder.decodeWithThreeKeys("",
    				(char) (XorKeyC.keyC() ^ 0x87572d18),
    				(char) (XorKeyB.keyB() ^ 0x93abfb6d),
    				(char) (XorKeyA.keyA() ^ 0x3d32bc70)),
    		StringDecoder.decodeWithThreeKeys("",
    				(char) (XorKeyA.keyA() ^ 0x3d32bc7d),
    				(char) (XorKeyA.keyA() ^ 0x3d32bcd4),
    				(char) (0x3d32bc70 ^ XorKeyA.keyA())),
    		StringDecoder.decodeWithTwoKeys("",
    				(char) (XorKeyD.keyD() ^ 0x194089d4),
    				(char) (XorKeyA.keyA() ^ 0x3d32bc76)),
    		StringDecoder.decodeWithThreeKeys("",
    				(char) (XorKeyB.keyB() ^ 0x93abfbc1),
    				(char) (XorKeyB.keyB() ^ 0x93abfb09),
    				(char) (XorKeyC.keyC() ^ 0x87572d3f)),
    		StringDecoder.decodeWithThreeKeys("",
    				(char) (XorKeyC.keyC() ^ 0x87572da8),
    				(char) (XorKeyC.keyC() ^ 0x87572d37),
    				(char) (XorKeyD.keyD() ^ 0x194089b4)),
    		StringDecoder.decodeWithTwoKeys("",
    				(char) (XorKeyC.keyC() ^ 0x87572dd2),
    				(char) (XorKeyA.keyA() ^ 0x3d32bc75)),
    		StringDecoder.decodeWithThreeKeys("",
    				(char) (XorKeyA.keyA() ^ 0x3d32bc9a),
    				(char) (XorKeyB.keyB() ^ 0x93abfbb4),
    				(char) (XorKeyD.keyD() ^ 0x194089b4)),
    		StringDecoder.decodeWithTwoKeys("",
    				(char) (XorKeyC.keyC() ^ 0x87572df1),
    				(char) (XorKeyA.keyA() ^ 0x3d32bc71))
    };

	/* (non-Javadoc)
	 * @see com.solvavo.libintf.Library#getNameSpace()
	 */
	@Override
	public String getNameSpace() {
		// Namespace under which these methods are registered with the host.
		return StringDecoder.decodeWithTwoKeys("",
				(char) (XorKeyB.keyB() ^ 0x93abfb59),
				(char) (XorKeyA.keyA() ^ 0x3d32bc74));
	}
	
	/* (non-Javadoc)
	 * @see com.solvavo.libintf.Library#getMethods()
	 */
	@Override
	public String[] getMethods() {
		// Returns the shared static array itself, so a caller that writes into it also changes the
		// names execute logs.
		return methodNames;
	}
	
	/* (non-Javadoc)
	 * @see com.solvavo.libintf.Library#execute(int, java.lang.Object[])
	 */
	@Override
	public Object[] execute(int methodIndex, Object[] params) {

		// Logs entry at level 1 with the method name. Because methodNames[methodIndex] is
		// evaluated here, an index outside 0..8 throws ArrayIndexOutOfBoundsException before any
		// handler runs.
		KonyApplication.getKonyLoggerInstance().log(1,
				StringDecoder.decodeWithThreeKeys("",
						(char) (XorKeyD.keyD() ^ 0x19408926),
						(char) (XorKeyB.keyB() ^ 0x93abfb4e),
						(char) (XorKeyD.keyD() ^ 0x194089b4)),
				StringDecoder.decodeWithTwoKeys("",
						(char) (XorKeyA.keyA() ^ 0x3d32bcb1),
						(char) (XorKeyA.keyA() ^ 0x3d32bc74)) + methodNames[methodIndex]);

		// A null result means the call returns no value to Lua. Cases 0, 4 and 8 always leave it
		// null. Cases 2, 3, 5 and 7 leave it null when the lookup gives null.
		Object[] result = null;

		// Example: execute(1, {"x"}) logs entry, calls isThemePresent and returns {true} or
		// {false}; execute(0, ...) returns null, and its outcome arrives later through a queued
		// callback.
		switch (methodIndex) {
		case 0: {
			setCurrentTheme(params);
		}
			break;
		case 1: {
			// The primitive boolean is boxed into the array, so index 1 always yields one value
			// unless isThemePresent throws.
			boolean res = isThemePresent(params);
			result = new Object[] { res };
		}
			break;
		case 2: {
			
			LuaTable tb = getAllThemes();
			if (tb != null) {
				result = new Object[] { tb };
			}
			
		}
			break;
       case 3: //get current theme
        {
               String currentTheme = Themes.getCurrentThemeId();
               if (currentTheme != null) {
                       result = new Object[] { currentTheme };
               }
        }
                break;
        case 4: //create theme
        {
               createTheme(params);
        }
                break;
        case 5: //get current theme data
        {
               LuaTable currentThemeDataTable = Themes.getCurrentThemeMetaData();
               if (currentThemeDataTable != null) {
                       result = new Object[] { currentThemeDataTable };
               }
        }
                break;
        case 6: //delete theme
        {
               // deleteTheme returns a primitive boolean, so the boxed status is never null and
               // this case always returns true or false.
               Boolean status = deleteTheme(params);
               if(status != null)
                       result = new Object[] { status };

        }
                break;
       case 7: //get all themes
        {
               
               LuaTable tb = getAllThemes();
               if (tb != null) {
                       result = new Object[] { tb };
               }
               
        }
                break;
       case 8: {
    	   
           createThemeFromJsonString(params);
       }
    	   break;
        }

		// Exit log. It is skipped when a handler throws a LuaError, so an entry log without a
		// matching exit log marks a failed call.
		KonyApplication.getKonyLoggerInstance().log(1,
				StringDecoder.decodeWithTwoKeys("",
						(char) (XorKeyD.keyD() ^ 0x1940894e),
						(char) (XorKeyD.keyD() ^ 0x194089b4)),
				StringDecoder.decodeWithTwoKeys("",
						(char) (XorKeyD.keyD() ^ 0x19408981),
						(char) (XorKeyA.keyA() ^ 0x3d32bc71)) + methodNames[methodIndex]);

		return result;
	}
	
    /**
     * Expects exactly three params: theme name, success Function and error Function, where
     * LuaNil.nil stands for an omitted callback.
     */
    private void setCurrentTheme(Object[] params) {

        if (params == null || params.length != 3) {
            throw new LuaError(
                StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyA.keyA() ^ 0x3d32bc37),
                        (char) (XorKeyD.keyD() ^ 0x194089b1)),
                11001);
        }
        String themeName = (String) params[0];
        // Maps the LuaNil sentinel to null, so each later step only needs a null check before
        // posting.
        Function successcb = (params[1] != LuaNil.nil) ? (Function) params[1] : null;
        Function errorcb = (params[2] != LuaNil.nil) ? (Function) params[2] : null;
        
        // A null name is reported through the error callback with code -1, and no theme is loaded.
        if (themeName == null) {
        	if (errorcb != null) {
        		sendCallbackMessage(errorcb, -1, StringDecoder.decodeWithTwoKeys("",
        				(char) (XorKeyA.keyA() ^ 0x3d32bc68),
        				(char) (XorKeyC.keyC() ^ 0x87572d3f)));
        	}
        	return;
        }
        
        // If the requested theme is already current and prebundled, nothing is reloaded and
        // success is reported at once. A non-prebundled current theme is still reloaded.
        if(themeName.equals(Themes.getCurrentThemeId()) && Themes.isPrebundledTheme(themeName)){
        	if(successcb != null){
        		postCallback(successcb);
        	}
        	return;
        }
        
        // loadTheme reports success as a boolean. Only on success is the visible form refreshed,
        // so a failed load leaves the screen untouched.
        if(Themes.loadTheme(themeName)){
        	// Copied into a final local because the anonymous Runnable can only capture
        	// effectively final variables.
        	final Function callbackFn = successcb;
            KonyMain.runOnMainThread(new Runnable() {
                public void run() {
                    // currentformID may not resolve to a live form, hence the null check. The
                    // callback is queued only after refresh, so Lua sees the new theme already
                    // applied.
                    LuaForm form = LuaForm.getLuaForm(KonyMain.currentformID);
                    if(form != null)
                        form.refresh();
                    if(callbackFn != null)
                        postCallback(callbackFn);
                }
            });
        }else{
        	if (errorcb != null) {
        		sendCallbackMessage(errorcb, -1, StringDecoder.decodeWithTwoKeys("",
        				(char) (XorKeyC.keyC() ^ 0x87572df6),
        				(char) (XorKeyB.keyB() ^ 0x93abfb16)));
        	}
        }
    }

    /**
     * Builds a LuaTable from the theme names Themes reports. A null Vector gives a null table,
     * which execute turns into no return value, while an empty Vector gives an empty table.
     */
    private LuaTable getAllThemes() {
        final Vector<String> arrayList = Themes.getAvailableThemes();
        LuaTable table = null;
        if(arrayList != null) {
        	// The table is sized from the Vector's size and then filled through addAll.
        	table = new LuaTable(arrayList.size(), 0);
        	table.addAll(arrayList);
        }
        return table;
    }

    /**
     * Queues an error report: what=1, the callback as obj, and a Bundle with two serializable
     * entries, the boxed integer code and the message text.
     */
    private void sendCallbackMessage(Function callbackFunction, int errorCode, String errMsg) {
        // Message.obtain takes a message from Android's pool rather than allocating a new one each
        // time.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = callbackFunction;
        Bundle bundle = new Bundle(1);
        bundle.putSerializable(StringDecoder.decodeWithTwoKeys("",
                (char) (XorKeyA.keyA() ^ 0x3d32bc72),
                (char) (XorKeyB.keyB() ^ 0x93abfb16)), Integer.valueOf(errorCode)); // This is
        // int
        bundle.putSerializable(StringDecoder.decodeWithThreeKeys("",
                (char) (XorKeyA.keyA() ^ 0x3d32bcaf),
                (char) (XorKeyD.keyD() ^ 0x1940895e),
                (char) (XorKeyA.keyA() ^ 0x3d32bc74)), errMsg);
        msg.setData(bundle);
        // sendMessage enqueues on the handler's looper, so the callback runs later and never
        // inside this execute call.
        KonyMain.getLuaHandler().sendMessage(msg);
    }

    /**
     * Looser than the other handlers: it takes params by position with instanceof checks instead
     * of requiring an exact count, and it uses error codes 100 for bad arguments and 1900 for a
     * failed creation.
     */
    private void createThemeFromJsonString(Object[] params) {
        String themeName = null;
        String jsonStr = null;
        
        Function successcb = null;
        Function errorcb = null;
        
        // A success callback is taken only if the third param really is a Function. Any other
        // value is ignored without error.
        if (params.length > 2 && params[2] instanceof Function) {
            successcb = (Function) params[2];
        }
        if (params.length > 3 && params[3] != LuaNil.nil && params[3] instanceof Function) {
            errorcb = (Function) params[3];
        }
        
        //1. The first param contains the theme name
        if (params.length > 0 && params[0] instanceof String) {
            themeName = (String) params[0];
        } else {
            if (errorcb != null) {
                sendCallbackMessage(errorcb, 100,
                                    StringDecoder.decodeWithTwoKeys("",
                                            (char) (XorKeyD.keyD() ^ 0x19408927),
                                            (char) (XorKeyB.keyB() ^ 0x93abfb17)));
                return;
            }
        }
        
        //2. The second param contains json string
        if (params.length > 1 && params[1] instanceof String) {
            jsonStr = (String) params[1];
        } else if(errorcb != null){
            sendCallbackMessage(errorcb, 100,
                                StringDecoder.decodeWithTwoKeys("",
                                        (char) (XorKeyB.keyB() ^ 0x93abfb9a),
                                        (char) (XorKeyA.keyA() ^ 0x3d32bc7d)));
            return;
        }
        // Success queues the success callback with no data. Failure queues code 1900 to the error
        // callback, if one was given.
        if (Themes.createThemeFromJSONString(themeName, jsonStr)) {
            if (successcb != null) {
                postCallback(successcb);
            }
        } else {
            if (errorcb != null) {
                sendCallbackMessage(errorcb, 1900,
                                    StringDecoder.decodeWithThreeKeys("",
                                            (char) (XorKeyA.keyA() ^ 0x3d32bc87),
                                            (char) (XorKeyB.keyB() ^ 0x93abfbb0),
                                            (char) (XorKeyB.keyB() ^ 0x93abfb1a)));
            }
            return;
        }
    }
    
        /**
         * Queues a success notification with the same what value as sendCallbackMessage but
         * without a data Bundle.
         */
        private void postCallback(Function callback) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;
            KonyMain.getLuaHandler().sendMessage(msg);
        }

        /**
         * Expects exactly three params (name, success, error). Returns true only when
         * Themes.deleteTheme succeeded. A nil name or a failed delete returns false, after
         * notifying the error callback if one exists.
         */
        private boolean deleteTheme(Object[] params) {
            boolean bReturn = false;

            if (params == null || params.length != 3) {
                throw new LuaError(StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyB.keyB() ^ 0x93abfb4d),
                        (char) (0x3d32bc77 ^ XorKeyA.keyA())), 11001);
            }
            String themeName = (params[0] != LuaNil.nil) ? (String) params[0] : null;
            Function successcb = (params[1] != LuaNil.nil) ? (Function) params[1] : null;
            Function errorcb = (params[2] != LuaNil.nil) ? (Function) params[2] : null;

            if (themeName == null) {
                if (errorcb != null) {
                    sendCallbackMessage(errorcb, -1, StringDecoder.decodeWithTwoKeys("",
                            (char) (XorKeyA.keyA() ^ 0x3d32bc49),
                            (char) (XorKeyD.keyD() ^ 0x194089be)));
                }
                return bReturn;
            }
            // params[0] is used directly here. It equals themeName, since the null case has
            // already returned.
            if (Themes.deleteTheme((String) params[0])) {
                bReturn = true;
                String currentTheme = (String) params[0];
                String cTheme = Themes.getCurrentThemeId();
                // Deleting the theme currently in use forces a switch to a fixed fallback theme.
                // loadTheme's boolean result is not checked on this path.
                if (currentTheme.equals(cTheme)) {
                    Themes.loadTheme(StringDecoder.decodeWithThreeKeys("",
                            (char) (XorKeyD.keyD() ^ 0x19408943),
                            (char) (XorKeyD.keyD() ^ 0x19408915),
                            (char) (XorKeyB.keyB() ^ 0x93abfb1b)));

                    // Rebuild the current form so it uses the newly loaded theme
                    final Function callbackFn = successcb;
                    // Unlike setCurrentTheme's refresh, the current form is cleaned up and then
                    // restored on the main thread, rebuilding its widgets against the fallback
                    // theme. The success callback is queued afterwards.
                    KonyMain.runOnMainThread(new Runnable() {
                        public void run() {
                            LuaForm form = LuaForm.getLuaForm(KonyMain.currentformID);
                            if(form != null) {
                                form.cleanup();
                                System.gc();
                                form.restore();
                            }
                            if(callbackFn != null)
                                postCallback(callbackFn);
                        }
                    });
                } else {
                    // When a theme other than the current one is deleted, the screen is left alone
                    // and success is reported at once.
                    if (successcb != null) {
                        postCallback(successcb);
                    }
                }
            } else {
                if (errorcb != null) {
                    // The error text is built from two fixed pieces around the theme name taken
                    // from params[0].
                    sendCallbackMessage(errorcb, -1, StringDecoder.decodeWithTwoKeys("",
                            (char) (XorKeyA.keyA() ^ 0x3d32bcf8),
                            (char) (0x3d32bc77 ^ XorKeyA.keyA())) + params[0]
                            + StringDecoder.decodeWithTwoKeys("",
                            (char) (XorKeyB.keyB() ^ 0x93abfb38),
                            (char) (XorKeyA.keyA() ^ 0x3d32bc72)));
                }
                return bReturn;
            }

            return bReturn;

        }

    /**
     * Requires exactly one param or throws LuaError 11001. A LuaNil name answers false without
     * asking Themes.
     */
    private boolean isThemePresent(Object[] params) { 

        if (params == null || params.length != 1) {
            throw new LuaError(
                StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyC.keyC() ^ 0x87572d1f),
                        (char) (XorKeyC.keyC() ^ 0x87572d38)),
                11001);
        }
         String themeName =  (params[0] != LuaNil.nil) ? (String)params[0] : null;
         if(themeName == null) {
        	return false;
        } 
        return Themes.isThemePresent(themeName);
        
 	}
        
    /**
     * Expects exactly four params: name, JSON string, success Function and error Function, each of
     * which may be LuaNil.
     */
    private void createTheme(Object[] params) {

    if (params == null || params.length != 4) {
        throw new LuaError(
                StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyB.keyB() ^ 0x93abfb20),
                        (char) (XorKeyD.keyD() ^ 0x194089b9),
                        (char) (XorKeyA.keyA() ^ 0x3d32bc76)),
                11001);
    }

         String themeName = (params[0] != LuaNil.nil) ? (String) params[0] : null;
         String jsonStr = (params[1] != LuaNil.nil) ? (String)params[1] : null;

        
         Function successcb = (params[2] != LuaNil.nil) ? (Function)params[2] : null;
         Function errorcb = (params[3] != LuaNil.nil) ? (Function)params[3] : null;

    // Unlike the other paths, this sends to errorcb without checking it, so when the caller passed
    // nil a message with a null obj is still queued. The same holds for the null JSON check below.
    if (themeName == null) {
               sendCallbackMessage(errorcb, -1, StringDecoder.decodeWithTwoKeys("",
                       (char) (XorKeyC.keyC() ^ 0x87572db4),
                       (char) (XorKeyC.keyC() ^ 0x87572d39)));
               return;
    }
    
    
    if (jsonStr == null) {
               sendCallbackMessage(errorcb, -1, StringDecoder.decodeWithThreeKeys("",
                       (char) (XorKeyA.keyA() ^ 0x3d32bc0f),
                       (char) (XorKeyC.keyC() ^ 0x87572db6),
                       (char) (XorKeyD.keyD() ^ 0x194089b0)));
               return;
    }
        
    // Themes.createTheme can throw MalformedURLException or IOException. Each is logged at level 0
    // and turned into an error callback, so no checked exception reaches execute.
    try{
                   // A false result, rather than an exception, produces an error message that
                   // embeds themeName between two fixed pieces.
                   if (Themes.createTheme(themeName,jsonStr )){
               if(successcb!=null){
                   postCallback(successcb);
               }
               } else {
               if(errorcb!=null){
                   sendCallbackMessage(errorcb, -1, StringDecoder.decodeWithTwoKeys("",
                           (char) (XorKeyB.keyB() ^ 0x93abfbf3),
                           (char) (XorKeyC.keyC() ^ 0x87572d3c)) + themeName
                           + StringDecoder.decodeWithTwoKeys("",
                           (char) (XorKeyD.keyD() ^ 0x194089f7),
                           (char) (XorKeyC.keyC() ^ 0x87572d3d)));
               }
               } 
       }catch(MalformedURLException e){
               // MalformedURLException is a subclass of IOException, so this catch must come
               // before the broader one. In the reverse order the compiler rejects the narrower
               // clause as unreachable.
               KonyApplication.getKonyLoggerInstance().log(0,
                                                           StringDecoder.decodeWithThreeKeys("",
                                                                   (char) (XorKeyD.keyD() ^ 0x194089fb),
                                                                   (char) (XorKeyB.keyB() ^ 0x93abfb98),
                                                                   (char) (XorKeyA.keyA() ^ 0x3d32bc71)), "" + e);
               if(errorcb!=null){
                   sendCallbackMessage(errorcb, -1, StringDecoder.decodeWithTwoKeys("",
                           (char) (XorKeyC.keyC() ^ 0x87572de5),
                           (char) (XorKeyD.keyD() ^ 0x194089b2)) + themeName
                           + StringDecoder.decodeWithTwoKeys("",
                           (char) (XorKeyC.keyC() ^ 0x87572d2f),
                           (char) (XorKeyA.keyA() ^ 0x3d32bc74)));
               }
       }catch(IOException e){
               // Any other I/O failure is logged with the exception's text, and the error callback
               // gets a message ending in the theme name.
               KonyApplication.getKonyLoggerInstance().log(0,
                                                           StringDecoder.decodeWithTwoKeys("",
                                                                   (char) (XorKeyD.keyD() ^ 0x1940891b),
                                                                   (char) (XorKeyD.keyD() ^ 0x194089b1)), "" + e);
               if(errorcb!=null){
                   sendCallbackMessage(errorcb, -1, StringDecoder.decodeWithThreeKeys("",
                           (char) (XorKeyD.keyD() ^ 0x1940896e),
                           (char) (XorKeyD.keyD() ^ 0x194089bc),
                           (char) (XorKeyB.keyB() ^ 0x93abfb1f)) + themeName);
               }
       } 
    }
}
