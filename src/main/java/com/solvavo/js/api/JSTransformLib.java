/*
 * Binds a transform object into a script runtime through the JSLibrary contract. createInstance
 * wraps a native handle in a new transform. execute takes that transform back as its first
 * argument, matches the function name against decoded names, and forwards the remaining arguments
 * to one transform call, logging before and after it. getMethods and getNameSpace report the
 * exported names, which StringDecoder builds at run time from keyed character values. execute
 * returns null on every path, so callers never get a result array.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.animation.KonyTransform;
import com.solvavo.libintf.JSLibrary;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSTransformLib extends JSLibrary {
  // Class-load probe run before the names are decoded; a failure is ignored
  static {
    try {
      Class.forName("");
    } catch (NoClassDefFoundError | ClassNotFoundException e) {
    }
  }

  private static final String scaleName=StringDecoder.decodeB("",(char)(XorKeyProviderA.getKey()^0xaad33bfd), (char)(XorKeyProviderC.getKey()^0x3fb2325d), (char)(XorKeyProviderB.getKey()^0xa086883b)), 
      translateName=StringDecoder.decodeA("",(char)(XorKeyProviderB.getKey()^0xa086880b), (char)(XorKeyProviderA.getKey()^0xaad33b2b)),
      rotate3dName=StringDecoder.decodeA("",(char)(XorKeyProviderB.getKey()^0xa0868801), (char)(XorKeyProviderC.getKey()^0x3fb232b7)), 
      setPerspectiveName=StringDecoder.decodeB("",(char)(XorKeyProviderC.getKey()^0x3fb2322e), (char)(XorKeyProviderC.getKey()^0x3fb232c1), (char)(XorKeyProviderD.getKey()^0xb718d4ac)), 
      rotateName=StringDecoder.decodeA("",(char)(XorKeyProviderB.getKey()^0xa0868880), (char)(XorKeyProviderB.getKey()^0xa086883e)), 
      addRotateName=StringDecoder.decodeB("",(char)(XorKeyProviderB.getKey()^0xa08688dc), (char)(XorKeyProviderB.getKey()^0xa08688bb), (char)(XorKeyProviderA.getKey()^0xaad33b2f));
	/**
	 * getMethods hands out this same array on every call, so any change a caller makes to its
	 * elements is seen by every later caller.
	 */
	private static final String methodNames[] = new String[] {
		StringDecoder.decodeA("",(char)(XorKeyProviderC.getKey()^0x3fb23262), (char)(XorKeyProviderA.getKey()^0xaad33b2a)), 
		StringDecoder.decodeA("",(char)(XorKeyProviderA.getKey()^0xaad33b13), (char)(XorKeyProviderA.getKey()^0xaad33b2f)), 
		StringDecoder.decodeB("",(char)(XorKeyProviderA.getKey()^0xaad33bca), (char)(XorKeyProviderB.getKey()^0xa0868892), (char)(XorKeyProviderC.getKey()^0x3fb232b6)), 
		StringDecoder.decodeB("",(char)(XorKeyProviderC.getKey()^0x3fb23257), (char)(XorKeyProviderA.getKey()^0xaad33bbf), (char)(XorKeyProviderC.getKey()^0x3fb232b6)), 
		StringDecoder.decodeB("",(char)(XorKeyProviderB.getKey()^0xa0868843), (char)(XorKeyProviderB.getKey()^0xa0868801), (char)(XorKeyProviderC.getKey()^0x3fb232b2))
	};

	@Override
	public Object createInstance(Object[] paramArrayOfObject, long paramLong){	
			// The argument array is ignored; only the handle in paramLong reaches the new
			// transform, which later comes back to execute as parameters[0].
			return new KonyTransform(paramLong);
		}

	@Override
	public Object[] execute(String funcName, Object[] parameters) {
		// An empty argument list or a null first element yields no transform, and the method
		// returns null before it looks at funcName. A first element of another type fails the cast
		// with ClassCastException instead.
		KonyTransform transform = (KonyTransform)(parameters.length >= 1? parameters[0] : null);
		if (transform == null)
			return null;
		// Interning gives funcName its canonical String instance, which the == comparisons below
		// test against each decoded name.
		String memberName = funcName.intern();
		// Each branch reads a fixed number of trailing arguments and relies on the caller to
		// supply them; too few raises ArrayIndexOutOfBoundsException after the first log line. For
		// example, {t, x} on this branch calls t.addRotate(x).
		if (memberName == StringDecoder.decodeA("",(char)(XorKeyProviderA.getKey()^0xaad33b85), (char)(XorKeyProviderB.getKey()^0xa086883c))) {
			// Logs at level 1 before and after the transform call, so a first line with no
			// matching second line marks a call that threw.
			KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeA("",(char)(XorKeyProviderD.getKey()^0xb718d4bd), (char)(XorKeyProviderA.getKey()^0xaad33b2c)),StringDecoder.decodeA("",(char)(XorKeyProviderD.getKey()^0xb718d47f), (char)(XorKeyProviderC.getKey()^0x3fb232ba)));
			transform.addRotate(parameters[1]);
			KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeB("",(char)(XorKeyProviderA.getKey()^0xaad33bd7), (char)(XorKeyProviderB.getKey()^0xa08688e0), (char)(XorKeyProviderB.getKey()^0xa086883b)),StringDecoder.decodeB("",(char)(XorKeyProviderC.getKey()^0x3fb2320e), (char)(XorKeyProviderB.getKey()^0xa0868809), (char)(XorKeyProviderD.getKey()^0xb718d4a9)));
		}else if (memberName == StringDecoder.decodeA("",(char)(XorKeyProviderB.getKey()^0xa0868857), (char)(XorKeyProviderC.getKey()^0x3fb232b0))) {
			KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeA("",(char)(XorKeyProviderC.getKey()^0x3fb232d9), (char)(XorKeyProviderA.getKey()^0xaad33b2f)),StringDecoder.decodeB("",(char)(XorKeyProviderA.getKey()^0xaad33bec), (char)(XorKeyProviderA.getKey()^0xaad33b8e), (char)(XorKeyProviderB.getKey()^0xa086883e)));
			// Both values are passed on unconverted; this class checks neither their type nor
			// their range, so {t, a, b} simply calls t.addTranslate(a, b).
			transform.addTranslate(parameters[1], parameters[2]);
			KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeA("",(char)(XorKeyProviderC.getKey()^0x3fb23227), (char)(XorKeyProviderA.getKey()^0xaad33b2b)),StringDecoder.decodeB("",(char)(XorKeyProviderC.getKey()^0x3fb232d9), (char)(XorKeyProviderC.getKey()^0x3fb23288), (char)(XorKeyProviderD.getKey()^0xb718d4aa)));
		}else if(memberName == StringDecoder.decodeB("",(char)(XorKeyProviderD.getKey()^0xb718d450), (char)(XorKeyProviderA.getKey()^0xaad33b81), (char)(XorKeyProviderD.getKey()^0xb718d4ad))) { 
			KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeB("",(char)(XorKeyProviderC.getKey()^0x3fb23243), (char)(XorKeyProviderD.getKey()^0xb718d495), (char)(XorKeyProviderC.getKey()^0x3fb232b4)),StringDecoder.decodeA("",(char)(XorKeyProviderD.getKey()^0xb718d4e8), (char)(XorKeyProviderC.getKey()^0x3fb232b0)));
			transform.addScale(parameters[1], parameters[2]);
			KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeA("",(char)(XorKeyProviderA.getKey()^0xaad33b63), (char)(XorKeyProviderC.getKey()^0x3fb232b1)),StringDecoder.decodeA("",(char)(XorKeyProviderB.getKey()^0xa08688b6), (char)(XorKeyProviderB.getKey()^0xa0868833)));
		}else if (memberName == StringDecoder.decodeA("",(char)(XorKeyProviderB.getKey()^0xa08688d8), (char)(XorKeyProviderA.getKey()^0xaad33b29))) {
			KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeB("",(char)(XorKeyProviderD.getKey()^0xb718d46a), (char)(XorKeyProviderD.getKey()^0xb718d494), (char)(XorKeyProviderA.getKey()^0xaad33b2b)),StringDecoder.decodeB("",(char)(XorKeyProviderC.getKey()^0x3fb232fc), (char)(XorKeyProviderC.getKey()^0x3fb23231), (char)(XorKeyProviderA.getKey()^0xaad33b2a)));
			// Needs at least five arguments, the transform plus four values: {t, a, b, c, d} calls
			// t.rotate3d(a, b, c, d), and a four-element array fails on parameters[4].
			transform.rotate3d(parameters[1], parameters[2], parameters[3], parameters[4]);
			KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeB("",(char)(XorKeyProviderA.getKey()^0xaad33bb4), (char)(XorKeyProviderC.getKey()^0x3fb23219), (char)(XorKeyProviderD.getKey()^0xb718d4a9)),StringDecoder.decodeB("",(char)(XorKeyProviderA.getKey()^0xaad33bf9), (char)(XorKeyProviderD.getKey()^0xb718d427), (char)(XorKeyProviderA.getKey()^0xaad33b2c)));
		}else if (memberName == StringDecoder.decodeB("",(char)(XorKeyProviderC.getKey()^0x3fb232af), (char)(XorKeyProviderC.getKey()^0x3fb2326d), (char)(XorKeyProviderB.getKey()^0xa086883d))) {
			KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeB("",(char)(XorKeyProviderD.getKey()^0xb718d4d5), (char)(XorKeyProviderD.getKey()^0xb718d48a), (char)(XorKeyProviderD.getKey()^0xb718d4a8)),StringDecoder.decodeB("",(char)(XorKeyProviderC.getKey()^0x3fb2322f), (char)(XorKeyProviderA.getKey()^0xaad33b4b), (char)(XorKeyProviderA.getKey()^0xaad33b2b)));			
			// Only one value after the transform is read; any further arguments are ignored.
			transform.setPerspective(parameters[1]);
			KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeA("",(char)(XorKeyProviderD.getKey()^0xb718d444), (char)(XorKeyProviderD.getKey()^0xb718d4af)),StringDecoder.decodeA("",(char)(XorKeyProviderD.getKey()^0xb718d4c2), (char)(XorKeyProviderA.getKey()^0xaad33b2e)));
		}else {
			// An unmatched name is dropped without a log entry and leaves the transform unchanged,
			// which gives the same null result as a matched call.
			return null;
		}
		// Matched calls also return null; their only effect is on the transform's own state.
		return null;
	}

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		// The namespace is decoded anew on each call rather than held in a field like methodNames.
		return StringDecoder.decodeA("",(char)(XorKeyProviderB.getKey()^0xa08688b6), (char)(XorKeyProviderB.getKey()^0xa0868833));
	}
}
