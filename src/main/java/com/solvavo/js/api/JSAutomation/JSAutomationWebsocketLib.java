/*
 * Bridges script calls to the cross-app websocket, acting as a script-facing library whose execute
 * method routes on the called function name. Each recognised name first checks the shared
 * connection flag on WebsocketForCrossApp, then checks that the first argument is a LuaTable, then
 * hands that table to the websocket layer. One branch sends the table as a message and returns
 * nothing to the script, while the other blocks on waitForMessage and returns its result array
 * unchanged. Every failed precondition is logged at level 2 and raised as a LuaError with code
 * 203, so the script sees an error instead of a silent no-op.
 */
package com.solvavo.js.api.JSAutomation;

import com.solvavo.android.KonyApplication;
import com.solvavo.automation.websocket.WebsocketForCrossApp;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * This AutomationLib sends websocket messages to, or waits for websocket messages from, the cross-app websocket.
 */
public class JSAutomationWebsocketLib extends JSLibrary {
	static {
		// Both NoClassDefFoundError and ClassNotFoundException are swallowed here, so a failed
		// lookup never aborts static initialisation of this library.
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
			// ignored
		}
	}

	private static final String decodedLookupA = StringDecoder.decode("",
			(char) (XorKeyProviderA.key() ^ 0xaad33bee),
			(char) (XorKeyProviderD.key() ^ 0xb718d4c7),
			(char) (XorKeyProviderA.key() ^ 0xaad33b2d));
	private static final String decodedLookupB = StringDecoder.decode("",
			(char) (XorKeyProviderD.key() ^ 0xb718d49f),
			(char) (XorKeyProviderA.key() ^ 0xaad33bb9),
			(char) (XorKeyProviderB.key() ^ 0xa086883f));
	private static final String decodedLookupC = StringDecoder.decode("",
			(char) (XorKeyProviderA.key() ^ 0xaad33baf),
			(char) (XorKeyProviderC.key() ^ 0x3fb23205),
			(char) (XorKeyProviderD.key() ^ 0xb718d4af));

	/**
	 * 1. This LUA Function is expected to be called to send a Websocket message over the cross-app websocket
	 * 2. This LUA Function is expected to be called to wait for a Websocket message from the cross-app websocket
	 */
	@Override
	public Object[] execute(String nameSpace, Object[] args) {
		// The comparisons below use equals, so they give the same result whether or not the name
		// is interned.
		nameSpace = nameSpace.intern();
        // Sending branch: the name is decoded on every call and compared by value.
        if(nameSpace.equals(StringDecoder.decodeTag("",
				(char) (XorKeyProviderB.key() ^ 0xa086889f),
				(char) (XorKeyProviderC.key() ^ 0x3fb232b5)))) {
			// Level 1 entry log with the called name appended, written before any check, so it
			// appears even when the call later fails.
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decodeTag("",
							(char) (XorKeyProviderD.key() ^ 0xb718d41d),
							(char) (XorKeyProviderB.key() ^ 0xa086883e)),
					StringDecoder.decodeTag("",
							(char) (XorKeyProviderD.key() ^ 0xb718d4d1),
							(char) (XorKeyProviderB.key() ^ 0xa086883a)) + nameSpace);
			// The connection flag is checked before the arguments, so a disconnected socket is
			// reported even when the arguments are also bad.
			if(!WebsocketForCrossApp.isCrosssAppWebsocketConnected) {
				KonyApplication.getKonyLoggerInstance().log(2,
						StringDecoder.decodeTag("",
								(char) (XorKeyProviderA.key() ^ 0xaad33b4d),
								(char) (XorKeyProviderC.key() ^ 0x3fb232b7)),
						StringDecoder.decodeTag("",
								(char) (XorKeyProviderA.key() ^ 0xaad33be8),
								(char) (XorKeyProviderB.key() ^ 0xa0868833)));
				// Code 203 is the only error code this class raises, so scripts cannot tell a
				// missing connection from a bad argument by code alone.
				throw new LuaError(203,
						StringDecoder.decode("",
								(char) (XorKeyProviderD.key() ^ 0xb718d4e7),
								(char) (XorKeyProviderD.key() ^ 0xb718d42b),
								(char) (XorKeyProviderC.key() ^ 0x3fb232b2)),
						StringDecoder.decodeTag("",
								(char) (XorKeyProviderD.key() ^ 0xb718d4d0),
								(char) (XorKeyProviderB.key() ^ 0xa086883e)));
       		}
            // Only args[0] is used and any further arguments are ignored; for example args of
            // length 0 or {"text"} (a String, not a LuaTable) both fall to the error path below.
            if (!(args==null || args.length<=0) && args[0] instanceof LuaTable) {
        		// Any return value of sendMessage is discarded, and after the log this branch
        		// falls through to the final return null.
        		WebsocketForCrossApp.sendMessage((LuaTable)args[0]);
   				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decode("",
								(char) (XorKeyProviderC.key() ^ 0x3fb2320e),
								(char) (XorKeyProviderC.key() ^ 0x3fb232ea),
								(char) (XorKeyProviderD.key() ^ 0xb718d4ac)),
						StringDecoder.decode("",
								(char) (XorKeyProviderB.key() ^ 0xa0868824),
								(char) (XorKeyProviderC.key() ^ 0x3fb232ca),
								(char) (XorKeyProviderA.key() ^ 0xaad33b2c)) + nameSpace);
            } else {
				// Reached when args is null, empty, or starts with a non-table value.
				KonyApplication.getKonyLoggerInstance().log(2,
						StringDecoder.decodeTag("",
								(char) (XorKeyProviderD.key() ^ 0xb718d4d1),
								(char) (XorKeyProviderA.key() ^ 0xaad33b2a)),
						StringDecoder.decodeTag("",
								(char) (XorKeyProviderC.key() ^ 0x3fb23266),
								(char) (XorKeyProviderC.key() ^ 0x3fb232b5)));
	       		throw new LuaError(203,
						StringDecoder.decodeTag("",
								(char) (XorKeyProviderD.key() ^ 0xb718d4c0),
								(char) (XorKeyProviderA.key() ^ 0xaad33b2e)),
						StringDecoder.decode("",
								(char) (XorKeyProviderB.key() ^ 0xa08688a6),
								(char) (XorKeyProviderC.key() ^ 0x3fb232ad),
								(char) (XorKeyProviderD.key() ^ 0xb718d4ab)));
            }
        }
        else if(nameSpace.equals(StringDecoder.decodeTag("",
				(char) (XorKeyProviderD.key() ^ 0xb718d4a8),
				(char) (XorKeyProviderC.key() ^ 0x3fb232bb)))) {
			// Waiting branch, guarded by the same connection and argument checks as the sending
			// branch.
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decodeTag("",
							(char) (XorKeyProviderD.key() ^ 0xb718d435),
							(char) (XorKeyProviderC.key() ^ 0x3fb232b1)),
					StringDecoder.decode("",
							(char) (XorKeyProviderD.key() ^ 0xb718d4dd),
							(char) (XorKeyProviderC.key() ^ 0x3fb23274),
							(char) (XorKeyProviderB.key() ^ 0xa0868838)) + nameSpace);
			// Same order as above: the connection is checked before the argument.
			if(!WebsocketForCrossApp.isCrosssAppWebsocketConnected) {
				KonyApplication.getKonyLoggerInstance().log(2,
						StringDecoder.decodeTag("",
								(char) (XorKeyProviderC.key() ^ 0x3fb23258),
								(char) (XorKeyProviderB.key() ^ 0xa086883c)),
						StringDecoder.decode("",
								(char) (XorKeyProviderD.key() ^ 0xb718d489),
								(char) (XorKeyProviderB.key() ^ 0xa0868867),
								(char) (XorKeyProviderC.key() ^ 0x3fb232b1)));
				throw new LuaError(203,
						StringDecoder.decode("",
								(char) (XorKeyProviderD.key() ^ 0xb718d455),
								(char) (XorKeyProviderD.key() ^ 0xb718d46d),
								(char) (XorKeyProviderA.key() ^ 0xaad33b29)),
						StringDecoder.decodeTag("",
								(char) (XorKeyProviderD.key() ^ 0xb718d41e),
								(char) (XorKeyProviderD.key() ^ 0xb718d4ae)));
       		}
            // Same argument rule as the sending branch: a LuaTable in args[0], with any extra
            // arguments ignored.
            if (!(args==null || args.length<=0) && args[0] instanceof LuaTable) {
            	// Blocks until waitForMessage returns, so the calling script does not continue
            	// until then.
            	Object[] returnArgs = WebsocketForCrossApp.waitForMessage((LuaTable)args[0]);
   				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decode("",
								(char) (XorKeyProviderC.key() ^ 0x3fb232c6),
								(char) (XorKeyProviderA.key() ^ 0xaad33b27),
								(char) (XorKeyProviderC.key() ^ 0x3fb232b1)),
						StringDecoder.decodeTag("",
								(char) (XorKeyProviderC.key() ^ 0x3fb232cb),
								(char) (XorKeyProviderD.key() ^ 0xb718d4a2)) + nameSpace);
   				// The array from waitForMessage goes back to the script as is, so its length and
   				// contents are whatever the websocket layer produced.
   				return returnArgs;
            } else {
				// Logs at level 2 and then throws, so a bad argument is never passed to
				// waitForMessage.
				KonyApplication.getKonyLoggerInstance().log(2,
						StringDecoder.decodeTag("",
								(char) (XorKeyProviderD.key() ^ 0xb718d452),
								(char) (XorKeyProviderC.key() ^ 0x3fb232b3)),
						StringDecoder.decode("",
								(char) (XorKeyProviderA.key() ^ 0xaad33b50),
								(char) (XorKeyProviderB.key() ^ 0xa0868851),
								(char) (XorKeyProviderC.key() ^ 0x3fb232b1)));
	       		throw new LuaError(203,
						StringDecoder.decode("",
								(char) (XorKeyProviderD.key() ^ 0xb718d41c),
								(char) (XorKeyProviderD.key() ^ 0xb718d417),
								(char) (XorKeyProviderD.key() ^ 0xb718d4ae)),
						StringDecoder.decodeTag("",
								(char) (XorKeyProviderC.key() ^ 0x3fb23229),
								(char) (XorKeyProviderA.key() ^ 0xaad33b2b)));
            }
        }
		// Reached after a successful send and for any name matching neither branch, so an unknown
		// function name yields null rather than an error.
		return null;
	}
		
	/**
	 * Lua Namespace
	 * @return String
	 */
	@Override
	public String getNameSpace() {
		// The namespace string is decoded again on every call rather than cached in a field.
		return StringDecoder.decode("",
				(char) (XorKeyProviderD.key() ^ 0xb718d464),
				(char) (XorKeyProviderB.key() ^ 0xa08688cb),
				(char) (XorKeyProviderA.key() ^ 0xaad33b2e));
	}
}
