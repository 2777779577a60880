/*
 * Bridges calls from the host's JavaScript layer to an AppShortcuts object that manages quick
 * action items. The host gets this library's names from getMethods, then calls execute with a name
 * and an argument array. execute picks a branch by comparing the name, forwards the arguments to
 * the matching AppShortcuts method, logs the call and wraps any result in an Object array. Every
 * name and log text is rebuilt by StringDecoder from characters, each made by XORing a provider
 * key with a constant.
 */
package com.solvavo.api.forcetouch;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

import java.util.ArrayList;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Extends the host's JSLibrary so the runtime can register it and route calls through execute,
 * getMethods and getNameSpace.
 */
public class JSAppShortCutLib extends JSLibrary {
	static {
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {}
	}

	/**
	 * Each of these constants is decoded once, when the class loads. Every character passed to
	 * StringDecoder is a provider key XORed with a fixed int constant and then cast to char, which
	 * keeps only the low 16 bits of the result.
	 */
	private static final String shortcutKeyOne = StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33B72),(char) (XorKeyProviderD.getKey() ^ 0xB718D43F),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B2E));
	private static final String shortcutKeyTwo = StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33B25),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B2A));
	private static final String shortcutKeyThree = StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33B81),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B2C));
	private static final String shortcutKeyFour = StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33B39),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B2F));
	private static final String shortcutKeyFive = StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33B94),(char) (XorKeyProviderD.getKey() ^ 0xB718D4A9));
	private static final String shortcutKeySix = StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33B34),(char) (XorKeyProviderB.getKey() ^ 0xA086883F));
	private static final String shortcutKeySeven = StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderD.getKey() ^ 0xB718D413),(char) (XorKeyProviderC.getKey() ^ 0x3FB232B2));
	private static final String shortcutKeyEight = StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33B70),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B29));
	private static final String shortcutKeyNine = StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderD.getKey() ^ 0xB718D412),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B2C));

	/**
	 * Holds eight names, decoded once at class load, that getMethods hands to the host as the
	 * calls this library offers.
	 */
	public static final String[] methods = new String[] { StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderB.getKey() ^ 0xA0868802),(char) (XorKeyProviderC.getKey() ^ 0x3FB232D6),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B2B)), StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderB.getKey() ^ 0xA08688AD),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B2C),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B28)), StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderB.getKey() ^ 0xA08688D0),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B1A),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B29)),
		StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33BF7),(char) (XorKeyProviderC.getKey() ^ 0x3FB232FB),(char) (XorKeyProviderB.getKey() ^ 0xA086883A)),StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33BFD),(char) (XorKeyProviderD.getKey() ^ 0xB718D489),(char) (XorKeyProviderC.getKey() ^ 0x3FB232B7)),StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33B47),(char) (XorKeyProviderD.getKey() ^ 0xB718D4B2),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B28)),
		StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderC.getKey() ^ 0x3FB232D6),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B21)),StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderC.getKey() ^ 0x3FB2326E),(char) (XorKeyProviderD.getKey() ^ 0xB718D408),(char) (XorKeyProviderD.getKey() ^ 0xB718D4AC))};

	/**
	 * Returns null unless the branch taken produces a value. The setter branch always yields a
	 * one-element array, and the three getter branches yield one only when their list is non-null.
	 * The remove, enable, disable and final logging branches return null, and so does an unmatched
	 * name. A null methodName throws NullPointerException at the intern call.
	 */
	@Override
	public Object[] execute(String methodName, Object[] objects) {
		// A new AppShortcuts is built on every call, so this library keeps no shortcut state of
		// its own between calls.
		AppShortcuts appShortCut = new AppShortcuts();
		// Logs the incoming name before dispatch at the same numeric level as the per-branch logs,
		// so each handled call leaves one entry before its work and one after.
		KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderC.getKey() ^ 0x3FB23245),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B2A)), StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderC.getKey() ^ 0x3FB23264),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B2A)) +methodName);
		Object[] lReturnValue = null;
		// Interning yields the canonical instance of the name, because the branches below compare
		// with == rather than equals. A branch is taken only when its decoded constant is that
		// same instance.
		String buffer = methodName.intern();
		if (buffer == StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderD.getKey() ^ 0xB718D4F8),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B2E))) {
			// Passes the caller's argument array through unchanged and wraps whatever
			// setQuickActionItems returns, even null, in a one-element array.
			lReturnValue = new Object[]{appShortCut.setQuickActionItems(objects)};
			KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33B8A),(char) (XorKeyProviderB.getKey() ^ 0xA086883C)), (new StringBuilder(StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderC.getKey() ^ 0x3FB23278),(char) (XorKeyProviderC.getKey() ^ 0x3FB232D4),(char) (XorKeyProviderC.getKey() ^ 0x3FB232B7)))).append(methodName).toString());
		}
		else if (buffer == StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderC.getKey() ^ 0x3FB232E4),(char) (XorKeyProviderC.getKey() ^ 0x3FB232DD),(char) (XorKeyProviderC.getKey() ^ 0x3FB232B3))) {
			ArrayList<String> quickActionItems = appShortCut.getQuickActionItems();

			// A null list leaves lReturnValue null, which is the same result an unmatched name
			// gives; an empty list is still returned, wrapped.
			if(quickActionItems != null) {
				lReturnValue =  new Object[]{quickActionItems};
			}
			KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33B1B),(char) (XorKeyProviderB.getKey() ^ 0xA0868839)), (new StringBuilder(StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderD.getKey() ^ 0xB718D447),(char) (XorKeyProviderA.getKey() ^ 0xAAD33BCE),(char) (XorKeyProviderB.getKey() ^ 0xA0868838)))).append(methodName).toString());
		}
		else if (buffer == StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderB.getKey() ^ 0xA0868877),(char) (XorKeyProviderD.getKey() ^ 0xB718D454),(char) (XorKeyProviderD.getKey() ^ 0xB718D4AB))) {
			// Nothing from this call reaches the caller; this branch leaves lReturnValue null.
			appShortCut.removeQuickActionItems(objects);
			KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderC.getKey() ^ 0x3FB232A8),(char) (XorKeyProviderC.getKey() ^ 0x3FB23209),(char) (XorKeyProviderD.getKey() ^ 0xB718D4AC)), (new StringBuilder(StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderB.getKey() ^ 0xA08688CB),(char) (XorKeyProviderB.getKey() ^ 0xA0868838)))).append(methodName).toString());
		}
		else if (buffer == StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33B91),(char) (XorKeyProviderD.getKey() ^ 0xB718D4BE),(char) (XorKeyProviderC.getKey() ^ 0x3FB232B0))) {
			// Applies the same null check as the other getters: a null static list gives a null
			// result, and any other list comes back as the single element of the array.
			ArrayList<String> items = appShortCut.getStaticQuickActionItems();
			
			if(items != null) {
				lReturnValue =  new Object[]{items};
			}
			KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderB.getKey() ^ 0xA086885F),(char) (XorKeyProviderB.getKey() ^ 0xA086883B)), (new StringBuilder(StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33BD6),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B29)))).append(methodName).toString());
		}
		else if (buffer == StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33BA6),(char) (XorKeyProviderA.getKey() ^ 0xAAD33BAA),(char) (XorKeyProviderD.getKey() ^ 0xB718D4AB))) {
			// Pinned items follow the same pattern and are wrapped only when the list is non-null.
			ArrayList<String> pinnedItems = appShortCut.getPinnedQuickActionItems();

			if(pinnedItems != null) {
				lReturnValue =  new Object[]{pinnedItems};
			}
			KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderC.getKey() ^ 0x3FB232E8),(char) (XorKeyProviderD.getKey() ^ 0xB718D4AD)), (new StringBuilder(StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33B7A),(char) (XorKeyProviderD.getKey() ^ 0xB718D478),(char) (XorKeyProviderC.getKey() ^ 0x3FB232B4)))).append(methodName).toString());
		}
		else if (buffer == StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33B43),(char) (XorKeyProviderB.getKey() ^ 0xA0868871),(char) (XorKeyProviderC.getKey() ^ 0x3FB232B0))) {
			// Like remove and disable, this branch passes the raw argument array to AppShortcuts
			// and returns null to the caller.
			appShortCut.enableQuickActionItems(objects);
			KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderB.getKey() ^ 0xA0868860),(char) (XorKeyProviderB.getKey() ^ 0xA086887B),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B2A)), (new StringBuilder(StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderB.getKey() ^ 0xA08688E0),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B2A)))).append(methodName).toString());
		}
		else if (buffer == StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33B3B),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B29))) {
			// Mirrors the enable branch: the argument array is forwarded and no value is returned.
			appShortCut.disableQuickActionItems(objects);
			KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderA.getKey() ^ 0xAAD33B45),(char) (XorKeyProviderB.getKey() ^ 0xA0868822),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B28)), (new StringBuilder(StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderB.getKey() ^ 0xA0868834),(char) (XorKeyProviderB.getKey() ^ 0xA086883D)))).append(methodName).toString());
		}
		else if (buffer == StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderB.getKey() ^ 0xA086883C),(char) (XorKeyProviderD.getKey() ^ 0xB718D438),(char) (XorKeyProviderA.getKey() ^ 0xAAD33B2E))) {
			// Calls no AppShortcuts method; it only writes one log entry, at level 0 rather than
			// the 1 used elsewhere, and then returns null.
			KonyApplication.getKonyLoggerInstance().log(0,StringDecoder.decodeWithThreeKeys("",(char) (XorKeyProviderD.getKey() ^ 0xB718D47D),(char) (XorKeyProviderB.getKey() ^ 0xA086880A),(char) (XorKeyProviderB.getKey() ^ 0xA086883B)), StringDecoder.decodeWithTwoKeys("",(char) (XorKeyProviderD.getKey() ^ 0xB718D4FC),(char) (XorKeyProviderC.getKey() ^ 0x3FB232B6)));
		}
		else{
			// For an unrecognised name, the only log written is the entry log made before
			// dispatch.
			lReturnValue = null;
		}
		return lReturnValue;
	}

	/**
	 * Returns the shared methods array itself, not a copy.
	 */
	@Override
	public String[] getMethods() {
		return methods;
	}

	/**
	 * The namespace is a fixed literal and is the same on every call.
	 */
	@Override
	public String getNameSpace() {
		return "";
	}
	
}
