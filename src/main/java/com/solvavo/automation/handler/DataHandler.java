/*
 * Reads widget state for test automation by running each lookup on another thread and blocking the
 * caller until it finishes. getProperty and getWidgetProperty run on the main thread through
 * KonyMain.runOnMainThread and query the native view or the widget's table, while
 * getPropertyFromJS and getWidgetsByFilter post to the VM thread handler and call a script
 * function fetched by name. All four share one static monitor: the caller holds it while posting
 * and releases it only inside wait(), and each posted task must take the monitor before it can
 * notify, so the wake-up cannot arrive before the wait begins. Results travel back in a
 * one-element array, and failures surface as LuaError.
 */
package com.solvavo.automation.handler;

import android.util.Log;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class DataHandler {
	/**
	 * Returns a one-element array holding the value of the native view property picked by
	 * behavior; an unmatched name leaves the element null.
	 */
	public static Object[] getProperty(Object[] widgetPath, final String behavior) {
		final Object[] output = new Object[1];
		// The widget is resolved on the calling thread; if it comes back null, the call on it
		// inside the task throws and takes the error path below.
		final LuaWidget widget = KonyAutomationUtil.getLuaWidget(widgetPath);

		try {
			// Holding the monitor across the post keeps the task from reaching notify until this
			// thread is parked in wait().
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						// Blocks until the caller's wait() has released the monitor.
						synchronized(lock) {
							try {
							View target = widget.getViewForAutomation();										

							// Each branch compares behavior with a decoded name, and the first
							// match fills output[0].
							if (behavior.equals(StringDecoder.decode("",(char)(XorKeyProviderA.nextKey() ^ 0xaad33bca), (char)(XorKeyProviderA.nextKey()^0xaad33b27),(char)(XorKeyProviderB.nextKey()^0xa086883e))))
							{
								output[0] = target.isShown();

							} 
							else if(behavior.equals(StringDecoder.decodeAlt("",(char)(XorKeyProviderD.nextKey()^0xb718d461),(char)(XorKeyProviderA.nextKey() ^0xaad33b29))))
							{
								output[0] = target.isEnabled();
							}
							else if (behavior.equals(StringDecoder.decode("",(char)(XorKeyProviderA.nextKey()^0xaad33b62),(char)(XorKeyProviderC.nextKey()^0x3fb23233),(char)(XorKeyProviderA.nextKey()^0xaad33b2f)))) {
								int[] cord = new int[2];
								target.getLocationOnScreen(cord);
								int x = cord[0];
					    	    int y = cord[1];
					    		// The right and bottom edges come from the screen position plus
					    		// the measured size, e.g. a view at y = -300 with height 200 has
					    		// y1 = -100, so it counts as off screen.
					    		int x1 = x + target.getMeasuredWidth();
					    		int y1 = y + target.getMeasuredHeight();
					    		// true when the view lies entirely outside the device screen
					    		if( x1 < 0 || y1 < 0 || x > KonyAutomationUtil.deviceWidth || y > KonyAutomationUtil.deviceHeight) {	
					    			output[0] = true;
					    		} else {
					    			output[0] = false;
					    		}
					    	}
							else if(behavior.equals(StringDecoder.decodeAlt("",(char)(XorKeyProviderB.nextKey()^0xa086884f),(char)(XorKeyProviderC.nextKey()^0x3fb232ba))))
							{
								output[0] = target.getMeasuredHeight();
							}
							else if(behavior.equals(StringDecoder.decodeAlt("",(char)(XorKeyProviderD.nextKey()^0xb718d4c4),(char)(XorKeyProviderB.nextKey()^0xa086883d))))
							{
								output[0] = target.getMeasuredWidth();
							}
							else if (behavior
									.equals(StringDecoder.decodeAlt("",(char)(XorKeyProviderC.nextKey()^0x3fb2320f), (char)(XorKeyProviderA.nextKey()^0xaad33b29)))) {
								// Padding goes into the table in the order left, top, right,
								// bottom.
								LuaTable padding_table = new LuaTable();
								padding_table.add(target.getPaddingLeft());
								padding_table.add(target.getPaddingTop());
								padding_table.add(target.getPaddingRight());
								padding_table.add(target.getPaddingBottom());
								output[0] = padding_table;
							}
							else if (behavior.equals(StringDecoder.decodeAlt("",(char)(XorKeyProviderB.nextKey()^0xa086884c), (char)(XorKeyProviderC.nextKey()^0x3fb232b4)))) {
								output[0] = target.getId();
							}
							else if (behavior.equals(StringDecoder.decodeAlt("",(char)(XorKeyProviderC.nextKey()^0x3fb23210), (char)(XorKeyProviderB.nextKey()^0xa086883a)))) {								
								output[0] = target.getAlpha();
							}
							else if (behavior.equals(StringDecoder.decode("",(char)(XorKeyProviderD.nextKey()^0xb718d4c6), (char)(XorKeyProviderC.nextKey()^0x3fb23251), (char)(XorKeyProviderA.nextKey()^0xaad33b2d)))) {								
								int[] cord = new int[2];
								target.getLocationOnScreen(cord);
								int x = cord[0];
					    	    int y = cord[1];
								// Bounds are returned as {left, top, right, bottom}, e.g. a 30 by
								// 40 view at (10, 20) gives {10, 20, 40, 60}.
								int x1 = target.getMeasuredWidth() + x;
								int y1 = target.getMeasuredHeight() + y;
								output[0] = new Object[] {x,y,x1,y1};
							}
							} catch (RuntimeException e) {
								// handed to the waiting caller, which raises it as its own error
								output[0] = e;
							}
							// Sits outside the inner try, so the caller is woken after a caught
							// RuntimeException as well as after success.
							lock.notify();
						}					
					}
				});
				lock.wait();
				// This throw is still inside the outer try, so the catch below wraps it in a
				// LuaError with code 200 and the exception's text.
				if (output[0] instanceof RuntimeException) throw (RuntimeException) output[0];
			}

		} catch (InterruptedException e) {
			e.printStackTrace();			
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200,StringDecoder.decode("",(char)(XorKeyProviderB.nextKey()^0xa0868868), (char)(XorKeyProviderB.nextKey()^0xa0868840), (char)(XorKeyProviderC.nextKey()^0x3fb232b1)),e.toString());

		}
		return output;
	}

	/**
	 * Asks a script function for a property and returns its first result; a result table that
	 * carries the error markers becomes a thrown LuaError instead.
	 */
	public static Object[] getPropertyFromJS(final Object[] widgetPath, final String behavior) {
		final Object[] output = new Object[1];

		try {
			synchronized(lock) {
				KonyMain.getVMThreadHandler().post(new Runnable() {

					@Override
					public void run() {
						synchronized(lock) {
							// If no function is registered under this name, nothing runs and
							// output[0] stays null.
							Function function = KonyMain.getVM().getFunction(StringDecoder.decodeAlt("", (char)(XorKeyProviderA.nextKey()^0xaad33b33), (char)(XorKeyProviderA.nextKey() ^ 0xaad33b2f)));
							if (function != null) {
								try {
									// The widget path is converted by prepareParams and passed
									// along with behavior; only the first returned value is kept.
									Object[] returnVal = function.executeJavaScript(function.getJSCallback(), new Object[]{KonyMVCUtils.prepareParams(widgetPath) , behavior}, 0L);
									if (returnVal != null && returnVal.length > 0) {
										output[0] =  returnVal[0];
									}
								} catch (Exception exp) {
									// Script failures are logged at level 2 and not rethrown, so
									// the caller gets a null result.
									KonyApplication.getKonyLoggerInstance().log(2,StringDecoder.decode("", (char)(XorKeyProviderD.nextKey()^0xb718d47f), (char)(XorKeyProviderB.nextKey()^0xa08688ad),(char)(XorKeyProviderC.nextKey()^0x3fb232b7)),Log.getStackTraceString(exp));
									lock.notify();
								}
							}
							lock.notify();
						}					

					}
				});
				lock.wait();
			}

		} catch (InterruptedException e) {
			e.printStackTrace();			
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200,StringDecoder.decodeAlt("", (char)(XorKeyProviderD.nextKey()^0xb718d440), (char)(XorKeyProviderD.nextKey()^0xb718d4ae)),e.toString());
		}
		// The error check runs after the monitor is released and outside the try, so this LuaError
		// reaches the caller unwrapped.
		if(output[0] instanceof LuaTable)
		{
			LuaTable error = (LuaTable)output[0];
			if(error.getTable(StringDecoder.decode("", (char)(XorKeyProviderC.nextKey() ^ 0x3fb23212), (char)(XorKeyProviderD.nextKey() ^ 0xb718d4e5), (char)(XorKeyProviderA.nextKey() ^ 0xaad33b2b))) != LuaNil.nil && error.getTable(StringDecoder.decodeAlt("",(char)(XorKeyProviderA.nextKey() ^ 0xaad33beb), (char)(XorKeyProviderD.nextKey() ^ 0xb718d4a3))).toString().equals(StringDecoder.decodeAlt("",(char)(XorKeyProviderD.nextKey()^0xb718d41d),(char)(XorKeyProviderC.nextKey()^0x3fb232b5))))
			{
				// The code field must hold a Double, since it is cast before intValue() is taken.
				throw new LuaError(((Double)error.getTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderC.nextKey() ^ 0x3fb2321e), (char)(XorKeyProviderD.nextKey() ^ 0xb718d4ae)))).intValue(),StringDecoder.decode("", (char)(XorKeyProviderA.nextKey() ^ 0xaad33bf1), (char)(XorKeyProviderC.nextKey()^0x3fb232c3), (char)(XorKeyProviderD.nextKey() ^ 0xb718d4a9)),error.getTable(StringDecoder.decode("", (char)(XorKeyProviderB.nextKey()^0xa086881a), (char)(XorKeyProviderC.nextKey() ^ 0x3fb23200), (char)(XorKeyProviderD.nextKey() ^ 0xb718d4af))).toString());
			}
		}

		return output;
	}

	/**
	 * Reads one entry of the widget's own table by name on the main thread and returns it without
	 * conversion.
	 */
	public static Object[] getWidgetProperty(Object[] param, final String behavior) {
		final Object[] output = new Object[1];
		final LuaWidget widget = KonyAutomationUtil.getLuaWidget(param);

		try {
			synchronized(lock) {
				KonyMain.runOnMainThread(new Runnable() {	

					@Override
					public void run() {
						synchronized(lock) {
							output[0] = widget.getTable(behavior);
							lock.notify();
						}					
					}
				});
				lock.wait();
			}

		} catch (InterruptedException e) {
			e.printStackTrace();			
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200,StringDecoder.decode("", (char)(XorKeyProviderB.nextKey() ^ 0xa08688c5), (char)(XorKeyProviderC.nextKey() ^ 0x3fb2328f), (char)(XorKeyProviderD.nextKey() ^ 0xb718d4a8)),e.toString());

		}
		return output;
	}

	/**
	 * Asks a script function for the widgets matching property, key and formName and returns their
	 * widget paths in a LuaTable.
	 */
	public static Object[] getWidgetsByFilter (final Object property, final Object key, final Object formName) {
		final Object[] output = new Object[1];

		try {
			synchronized(lock) {
				KonyMain.getVMThreadHandler().post(new Runnable() {	

					@Override
					public void run() {
						synchronized(lock) {
							Function function = KonyMain.getVM().getFunction(StringDecoder.decodeAlt("", (char)(XorKeyProviderB.nextKey() ^ 0xa08688f6),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b2c)));
							if (function != null) {
								try {
									// The three arguments go to the script unchanged, and only the
									// first returned value is used.
									Object[] returnVal = function.executeJavaScript(function.getJSCallback(), new Object[]{property, key, formName} , 0L);
									if (returnVal != null && returnVal.length > 0) {
										output[0] =  returnVal[0];
									}
								} catch (Exception exp) {
									KonyApplication.getKonyLoggerInstance().log(2,StringDecoder.decode("", (char)(XorKeyProviderC.nextKey()^0x3fb232c4), (char)(XorKeyProviderA.nextKey() ^ 0xaad33b2d), (char)(XorKeyProviderC.nextKey()^0x3fb232b6)),Log.getStackTraceString(exp));
									lock.notify();
								}
							}
							lock.notify();
						}					
					}
				});
				lock.wait();
			}

		} catch (InterruptedException e) {
			e.printStackTrace();			
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200,StringDecoder.decodeAlt("", (char)(XorKeyProviderC.nextKey()^0x3fb23296), (char)(XorKeyProviderA.nextKey() ^ 0xaad33b20)),e.toString());
		}
		if (output[0] instanceof LuaTable) {
			LuaTable error = (LuaTable) output[0];
			// Same error-table test as in getPropertyFromJS: a match is turned into a LuaError
			// carrying the table's code and message.
			if(error.getTable(StringDecoder.decode("", (char)(XorKeyProviderC.nextKey() ^ 0x3fb232d9), (char)(XorKeyProviderB.nextKey() ^ 0xa0868858), (char)(XorKeyProviderD.nextKey() ^ 0xb718d4ab))) != LuaNil.nil && error.getTable(StringDecoder.decodeAlt("",(char)(XorKeyProviderB.nextKey() ^ 0xa0868883), (char)(XorKeyProviderC.nextKey() ^ 0x3fb232b2))).toString().equals(StringDecoder.decodeAlt("",(char)(XorKeyProviderC.nextKey()^0x3fb2326f),(char)(XorKeyProviderA.nextKey() ^ 0xaad33b2a))))
			{
				throw new LuaError(((Double)error.getTable(StringDecoder.decode("", (char)(XorKeyProviderB.nextKey() ^ 0xa0868851), (char)(XorKeyProviderB.nextKey() ^ 0xa0868889), (char)(XorKeyProviderC.nextKey() ^ 0x3fb232b2)))).intValue(),StringDecoder.decodeAlt("", (char)(XorKeyProviderA.nextKey() ^ 0xaad33b3d), (char)(XorKeyProviderD.nextKey() ^ 0xb718d4af)),error.getTable(StringDecoder.decode("", (char)(XorKeyProviderB.nextKey()^0xa08688bf), (char)(XorKeyProviderD.nextKey() ^ 0xb718d4d0), (char)(XorKeyProviderC.nextKey() ^ 0x3fb232b5))).toString());
			}
		}

		// A result that is not a table is treated as an empty list, so the method then returns an
		// empty table rather than null.
		Vector vector = output[0] instanceof LuaTable ? ((LuaTable)(output[0])).list : new Vector();
		LuaTable output_table = new LuaTable(vector.size(),0);

		for (int index=0; index<vector.size(); index++) {

			// Entries that are not LuaWidget are dropped, e.g. a list of two widgets and one
			// string yields a table of two paths.
			if(vector.get(index) instanceof LuaWidget) {

				output_table.add(KonyAutomationUtil.getWidgetPath((LuaWidget)vector.get(index)));
			}
		}
		// The filtered path table replaces the raw script result in the returned array.
		output[0] = output_table;

		return output;
	}
    
    public static int getSeed(){                             return 41;}
   
   public static int divisor = 2;
   public static int one;
   public static int state;
   public static int check;
   private static final String decodedKey;
   /**
    * Monitor shared by all four lookups, so only one of them can be in flight at a time.
    */
   private static final Object lock;

   static {
	   state = 56;
	   one = 1;
	   try {  Class.forName("");    } catch(NoClassDefFoundError|ClassNotFoundException e) {}
	   char firstKey = (char)(XorKeyProviderD.nextKey()^0xb718d451);
	   int secondKey = XorKeyProviderD.nextKey();
	   int current = state;
	   // With state 56 and check still 0, (1 + 56) * 56 = 3192 and 3192 % 2 = 0, so the branch is
	   // skipped and state stays 56.
	   if ((one + current) * current % divisor != check) {
		   state = 80;
		   check = getSeed();
	   }
	   decodedKey = StringDecoder.decode("", firstKey, (char)(secondKey^0xb718d43c), (char)(XorKeyProviderB.nextKey()^0xa086883a));
	   // Created as the last step of class initialisation, before any of the static methods can
	   // use it.
	   lock = new Object();
   }
}
