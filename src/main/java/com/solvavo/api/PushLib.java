/*
 * Exposes three push-notification operations through the Library interface and turns their integer
 * status into script errors. execute runs the operation for the given index; status 1400 or 1401
 * becomes a LuaError carrying that code, and in every other case the method returns null.
 */
package com.solvavo.api;

import com.solvavo.js.api.JSPushLib;
import com.solvavo.pushNotification.KonyPushManager;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import stringcodec.XorKeyA;
import stringcodec.XorKeyB;
import stringcodec.XorKeyC;
import stringcodec.XorKeyD;
import stringcodec.StringDecoder;

public class PushLib implements Library {

	 static {
		 try{Class.forName("");}catch(Exception e){}
	}
	
	public static final String methods[] = new String[]{StringDecoder.decodeTwo("",(char)(0x93abfb39 ^ XorKeyB.getKey()),(char)(0x194089b3 ^ XorKeyD.getKey())),
		StringDecoder.decodeThree("",(char)(0x19408904 ^ XorKeyD.getKey()),(char)(0x93abfbc3 ^ XorKeyB.getKey()),(char)(0x87572d3c ^ XorKeyC.getKey())),
		StringDecoder.decodeTwo("",(char)(0x3d32bce6 ^ XorKeyA.getKey()),(char)(0x3d32bc71 ^ XorKeyA.getKey()))};

	@Override
	public final Object[] execute(int index, Object[] inparas) {
		
		// Stays 0 for any index outside 0 to 2, so such calls return null without error.
		int gcmStatus = 0;
		switch(index) {
			case 0: // setPushNotificationCallbacks
				gcmStatus = KonyPushManager.setPushNotificationCallbacks(inparas);
				break;
			case 1: // registerForRemoteNotifications
				// A new JSPushLib is created for each call; no instance is kept between calls.
				gcmStatus = new JSPushLib().registerForRemoteNotifications(inparas);
				break;
			case 2: // deregisterRemoteNotifications
				gcmStatus = new JSPushLib().deregisterRemoteNotifications(inparas);
				break;
		}
		
		// Only these two codes are reported to the caller; any other status, including 0, is
		// ignored.
		if(gcmStatus == 1400) {
			throw new LuaError(StringDecoder.decodeThree("",(char)(0x93abfbbb ^ XorKeyB.getKey()),(char)(0x93abfb66 ^ XorKeyB.getKey()),(char)(0x194089b3 ^ XorKeyD.getKey())),1400);
		}
		
		if(gcmStatus == 1401) {
			throw new LuaError(StringDecoder.decodeTwo("",(char)(0x87572d2b ^ XorKeyC.getKey()),(char)(0x194089be ^ XorKeyD.getKey())),1401);
		}
		return null;
	}

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public String getNameSpace() {
		return StringDecoder.decodeThree("",(char)(0x194089d8 ^ XorKeyD.getKey()),(char)(0x194089d0 ^ XorKeyD.getKey()),(char)(0x194089b2 ^ XorKeyD.getKey()));
	}
}
