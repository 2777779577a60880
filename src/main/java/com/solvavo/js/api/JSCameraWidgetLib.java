/*
 * Exposes a camera widget to script code: execute takes a method name and an argument array,
 * matches the name against decoded constants, and maps it to a call on the LuaCamera passed as the
 * first argument. Most calls are wrapped in a Runnable and handed to KonyMain.runOnMainThread, so
 * execute returns before the camera acts. The supported-sources query runs at once and returns its
 * result. The save-to call is passed on to a JSCameraLib shared by every instance, and any other
 * name raises a LuaError.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaCamera;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSCameraWidgetLib extends JSLibrary
{

	public static final String TAG;
	/**
	 * Created on the first save-to call and then reused, because it is static, by every instance
	 * of this class.
	 */
	private static Library cameraLib;
	private static final String keyOne;
	private static final String keyTwo;
	private static final String keyThree;
	private static final String keyFour;
	private static final String keyFive;
	private static final String keySix;
	private static final String keySeven;
	
	/**
	 * Returns null for every call except the supported-sources query, which returns a one-element
	 * array. A missing argument array makes most branches return null without touching the camera.
	 */
	@Override
	public Object[] execute(String s, Object[] args)
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchMethodException {
		
		// Each branch compares with ==, which tests reference identity, so the name is interned
		// first; it matches only if the decoded constant is the same instance.
		s = s.intern();
		// Stays null only when a branch returns or throws first, so the post at the end always
		// receives a Runnable.
		Runnable runnable = null;
		// The Runnable only captures args; the LuaCamera is cast and called later on the main
		// thread, not here.
		if(s == StringDecoder.decodeString("", ((char) (XorKeyProviderC.getKey() ^ 0x3fb232f8)), ((char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)), ((char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)))){
			if (args != null && args[0] instanceof LuaCamera) {
				Runnable runnable1 = new Runnable() {

					public void run() {
						((LuaCamera) args[0]).takePicture();
					}
				};
				runnable = runnable1;
			} else
				return null;
		} else if(s == StringDecoder.decodeString("", ((char) (XorKeyProviderB.getKey() ^ 0xa0868897)), ((char) (XorKeyProviderB.getKey() ^ 0xa0868870)), ((char) (XorKeyProviderA.getKey() ^ 0xaad33b2c)))) {
			if (args != null && args[0] instanceof LuaCamera) {
				runnable = new Runnable() {
                    public void run() {
                        ((LuaCamera) args[0]).closeCamera();
                    }
				};
			} else
				return null;
		} else if(s == StringDecoder.decodeStringAlt("", ((char) (XorKeyProviderD.getKey() ^ 0xb718d4ed)), ((char) (XorKeyProviderB.getKey() ^ 0xa0868832)))) {
			// This branch returns directly and does not post to the main thread, so the library
			// call runs on the caller's thread.
			runCameraSaveTo(s, args);
			return null;
		} else if(s == StringDecoder.decodeString("", ((char) (XorKeyProviderD.getKey() ^ 0xb718d4c4)), ((char) (XorKeyProviderD.getKey() ^ 0xb718d48b)), ((char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)))) {
			if (args != null && args[0] instanceof LuaCamera) {
				runnable = new Runnable() {
                    public void run() {
                        ((LuaCamera) args[0]).openCamera();
                    }
				};
			} else
				return null;
		} else if(s == StringDecoder.decodeStringAlt("", ((char) (XorKeyProviderC.getKey() ^ 0x3fb2326f)), ((char) (XorKeyProviderD.getKey() ^ 0xb718d4ac)))) {
			if (args != null && args[0] instanceof LuaCamera) {
				// Runs right away on the calling thread, so the caller gets the sources from this
				// call itself.
				return new Object[] { ((LuaCamera) args[0])
						.getSupportedCameraSources() };
			} else
				return null;
		} else if (s == StringDecoder.decodeString("", ((char) (XorKeyProviderB.getKey() ^ 0xa086888b)), ((char) (XorKeyProviderC.getKey() ^ 0x3fb232b9)), ((char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)))) {
			if (args != null) {
				Runnable runnable2 = new Runnable() {

					public void run() {
						((LuaCamera) args[0]).startVideoCapture();
					}
				};
				runnable = runnable2;
			} else
				return null;
		} else if (s == StringDecoder.decodeStringAlt("", ((char) (XorKeyProviderA.getKey() ^ 0xaad33bb9)), ((char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)))) {
			if( args == null ) return null;
			runnable = new Runnable() {

				@Override
				public void run() {
					((LuaCamera) args[0]).stopVideoCapture();
				}
			};
		}else{
			// Reached for any name that matches no branch, with error code 108.
			throw new LuaError( StringDecoder.decodeStringAlt("", ((char) (XorKeyProviderB.getKey() ^ 0xa086888a)), ((char) (XorKeyProviderA.getKey() ^ 0xaad33b2f))) , 108 );
		}
		// Only queues the work, so a failure inside the Runnable is not raised from execute.
		KonyMain.runOnMainThread(runnable);
		return null;
	}

	/**
	 * Returns the decoded namespace string under which these methods are registered.
	 */
	@Override
	public String getNameSpace() {
		return StringDecoder.decodeStringAlt("", ((char) (XorKeyProviderA.getKey() ^ 0xaad33bbf)), ((char) (XorKeyProviderB.getKey() ^ 0xa0868839)));
	}

	// Forwards the second argument (if any) to the camera library; the library is called even without one.
	private void runCameraSaveTo(String methodName, Object args[])
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchMethodException {

		// Stays null unless a LuaCamera and a non-null second argument are both present. For
		// example, args of length 1 produce a null array.
		Object[] saveToArgs = null;
		if(args != null && args.length > 1 && args[0] instanceof LuaCamera && args[1] != null){
			saveToArgs = new Object[]{args[1]};
		}
		if(cameraLib == null){
			cameraLib = new JSCameraLib();
		}
		// Passes on the same method name it received, so that library must recognise this name.
		cameraLib.execute(methodName, saveToArgs);
	}

	static {
		// A missing class here is caught and ignored, so the constants below are still set.
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
		    // ignore
		}
		// Each constant is decoded once, when the class is initialised.
		TAG = StringDecoder.decodeStringAlt("", ((char) (XorKeyProviderC.getKey() ^ 0x3fb2327e)), ((char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)));
		keyOne = StringDecoder.decodeString("", ((char) (XorKeyProviderD.getKey() ^ 0xb718d4eb)), ((char) (XorKeyProviderD.getKey() ^ 0xb718d466)), ((char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)));
		keyTwo = StringDecoder.decodeString("", ((char) (XorKeyProviderA.getKey() ^ 0xaad33b32)), ((char) (XorKeyProviderA.getKey() ^ 0xaad33b31)), ((char) (XorKeyProviderA.getKey() ^ 0xaad33b29)));
		keyThree = StringDecoder.decodeString("", ((char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)), ((char) (XorKeyProviderD.getKey() ^ 0xb718d47d)), ((char) (XorKeyProviderB.getKey() ^ 0xa086883e)));
		keyFour = StringDecoder.decodeStringAlt("", ((char) (XorKeyProviderD.getKey() ^ 0xb718d48d)), ((char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)));
		keyFive = StringDecoder.decodeString("", ((char) (XorKeyProviderD.getKey() ^ 0xb718d4e0)), ((char) (XorKeyProviderB.getKey() ^ 0xa0868847)), ((char) (0x3fb232b6 ^ XorKeyProviderC.getKey())));
		keySix = StringDecoder.decodeString("", ((char) (XorKeyProviderB.getKey() ^ 0xa0868840)), ((char) (XorKeyProviderA.getKey() ^ 0xaad33b3d)), ((char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)));
		keySeven = StringDecoder.decodeStringAlt("", ((char) (XorKeyProviderD.getKey() ^ 0xb718d454)), ((char) (XorKeyProviderA.getKey() ^ 0xaad33b2f)));
    }
}
