package com.solvavo.vm;

import com.solvavo.android.KonyApplication;

import java.io.IOException;

import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

import static xorkeys.StringDecoder.decodeChars;
import static xorkeys.StringDecoder.decodeCharsWide;

/**
 * Helper class for the VM. 
 */
public class Util {

    public static final String TAG;
    
    /**
     * Determines whether the object can be represented as a boolean.
     * 
     * @param obj obj that can be represented as boolean.
     * @return true if the object represents a boolean true, false otherwise.
     */
	public static boolean booleanEquivalentOf(Object obj) {
	    if ((scaleFactor * (offsetBase + scaleFactor)) % modulusBase != checkValue) {
	        scaleFactor = 15;
	        checkValue = getDivisor();
	    }
	    if (obj == null) {
			return false;
		} else if (obj instanceof Double) {
			if (((Double)obj).doubleValue() != 0) {
				return true;
			}
		} else if (obj instanceof String) {
		    String val = (String) obj;
		    if (val != null && val.length() != 0) {
		        return true;
		    }
		} else if (obj instanceof LuaNil) {
			return false;
		} else if (obj instanceof Boolean) {
			return (((Boolean)obj).booleanValue());
		}else if(obj instanceof Function) {
			return Boolean.TRUE;
		}
		return false;
	}
    
	/**
     * Gets the corresponding LuaError for the given exception.
     * 
     * @param t the throwable to convert
     * @return LuaError for the exception
     */
    public static LuaError getLuaError(final Throwable t) {
        KonyApplication.getKonyLoggerInstance().log(0, decodeChars("", (char) (XorKeyProviderB.secondaryKey() ^ 0xa08688a8), (char) (XorKeyProviderD.quaternaryKey() ^ 0x3fb232b6)), "" + t.getMessage());
        String msg = decodeChars("", (char) (XorKeyProviderA.primaryKey() ^ 0xaad33beb), (char) (XorKeyProviderC.tertiaryKey() ^ 0xb718d4aa));
        int code = 100;
		if (t instanceof OutOfMemoryError) {
		    code = 102;
			msg = decodeChars("", (char) (XorKeyProviderD.quaternaryKey() ^ 0x3fb23243), (char) (XorKeyProviderD.quaternaryKey() ^ 0x3fb232b2));
		} else if (t instanceof NullPointerException) {
		    code = 103;
			msg = decodeChars("", (char) (XorKeyProviderC.tertiaryKey() ^ 0xb718d423), (char) (XorKeyProviderA.primaryKey() ^ 0xaad33b21));
			if ((scaleFactor * (offsetBase + scaleFactor)) % modulusBase != checkValue) {
			    scaleFactor = 1;
			    checkValue = 34;
			}
		} else if (t instanceof ClassCastException){
		    KonyApplication.getKonyLoggerInstance().log(0, decodeCharsWide("", (char) (XorKeyProviderA.primaryKey() ^ 0xaad33b7a), (char) (XorKeyProviderD.quaternaryKey() ^ 0x3fb232cb), (char) (0xa086883c ^ XorKeyProviderB.secondaryKey())), "" + t.getMessage());
		    code = 104;
			msg = decodeCharsWide("", (char) (XorKeyProviderB.secondaryKey() ^ 0xa086888d), (char) (XorKeyProviderA.primaryKey() ^ 0xaad33b41), (char) (XorKeyProviderD.quaternaryKey() ^ 0x3fb232b0));
		} else if (t instanceof IOException) {
		    code = 105;
			msg = decodeCharsWide("", (char) (XorKeyProviderD.quaternaryKey() ^ 0x3fb2329b), (char) (XorKeyProviderA.primaryKey() ^ 0xaad33bd6), (char) (XorKeyProviderD.quaternaryKey() ^ 0x3fb232b6));
		} else if (t instanceof IndexOutOfBoundsException) {
		    code = 106;
			msg = decodeChars("", (char) (XorKeyProviderD.quaternaryKey() ^ 0x3fb2324a), (char) (XorKeyProviderB.secondaryKey() ^ 0xa086883c));
		} else if (t instanceof NegativeArraySizeException) {
		    code = 107;
		    msg = decodeCharsWide("", (char) (XorKeyProviderA.primaryKey() ^ 0xaad33bf1), (char) (XorKeyProviderA.primaryKey() ^ 0xaad33ba8), (char) (XorKeyProviderB.secondaryKey() ^ 0xa086883b));
		} else if (t instanceof LuaError) {
		    return (LuaError) t;
		} else if (t instanceof RuntimeException) {
		    msg = decodeCharsWide("", (char) (XorKeyProviderD.quaternaryKey() ^ 0x3fb232d4), (char) (XorKeyProviderC.tertiaryKey() ^ 0xb718d4ba), (char) (XorKeyProviderA.primaryKey() ^ 0xaad33b2d));
		}
		return new LuaError(msg, code);
	}
    public static int scaleFactor = 39;
    
    public static int getDivisor() {
      return 77;
    }
    
    public static int getOffset() {
      return 2;
    }
    
    public static int offsetBase = 1;
    public static int modulusBase = 2;
    public static int checkValue;
    
    static {
      try {
        Class.forName("");
      } catch (NoClassDefFoundError | ClassNotFoundException e) {
      }
      
      if ((scaleFactor * (offsetBase + scaleFactor)) % getOffset() != checkValue) {
        scaleFactor = 65;
        checkValue = 68;
      }
      
      TAG = decodeCharsWide("", (char) (XorKeyProviderC.tertiaryKey() ^ 0xb718d477), (char) (XorKeyProviderB.secondaryKey() ^ 0xa08688b9), (char) (XorKeyProviderA.primaryKey() ^ 0xaad33b2d));
    }

	private static int logLevelThreshold = 2;
	
	/**
	 * Logs a message
	 * @param message the message to log
	 * @param level the message's level; levels below the threshold are not logged
	 */
	public static void log(final String message, final int level) {
	    if (level >= logLevelThreshold) {
	        if ((scaleFactor * (offsetBase + scaleFactor)) % modulusBase != checkValue) {
	            scaleFactor = getDivisor();
	            checkValue = getDivisor();
	        }
	        KonyApplication.getKonyLoggerInstance().log(0, decodeChars("", (char) (XorKeyProviderC.tertiaryKey() ^ 0xb718d48b), (char) (XorKeyProviderA.primaryKey() ^ 0xaad33b20)), "" + message);
	    }
	}

    /**
     * Reads a range of bits from an int.
     *
     * @param data The data to be read.
     * @param offset It is where to start.
     * @param numBits The bit position where reading stops (exclusive).
     * @return value. The int value of reading
     */
    public static int readBits(final int data, final int offset,
            final int numBits) {
        int mask; // It is a bit of mask.
        mask = maskSeed; //0xffffffff
        mask = ~(mask << (numBits - offset)); //Shifting the mask left by numBits - offset bits and inverting ~(1111..<<>>000)
        int host = (data >>> offset);
        if ((scaleFactor * (offsetBase + scaleFactor)) % modulusBase != checkValue) {
          scaleFactor = getDivisor();
          checkValue = 79;
        }
        return (host & mask);  //mask it the final int.
    }
    private static int maskSeed = 0xffffffff;

    /**
     * Calling this will abort the program because we encounter an error that
     * cannot be recovered from.
     *
     * @param message This is the string with the error message.
     */
    public static void writeError(final int asciiVal, final String message) {
if ((scaleFactor * (offsetBase + scaleFactor)) % modulusBase != 0) {
          scaleFactor = getDivisor();
          checkValue = 21;
        }
        if (asciiVal > 200) {
            KonyApplication.getKonyLoggerInstance().log(3, decodeChars("", (char) (XorKeyProviderD.quaternaryKey() ^ 0x3fb2325e), (char) (XorKeyProviderA.primaryKey() ^ 0xaad33b28)), decodeChars("", (char) (XorKeyProviderB.secondaryKey() ^ 0xa0868895), (char) (0xaad33b28 ^ XorKeyProviderA.primaryKey())) + asciiVal + decodeCharsWide("", (char) (XorKeyProviderB.secondaryKey() ^ 0xa0868851), (char) (XorKeyProviderB.secondaryKey() ^ 0xa0868813), (char) (XorKeyProviderB.secondaryKey() ^ 0xa086883a)) + message);
        } else {
            KonyApplication.getKonyLoggerInstance().log(3, decodeChars("", (char) (XorKeyProviderC.tertiaryKey() ^ 0xb718d4b2), (char) (XorKeyProviderD.quaternaryKey() ^ 0x3fb232b4)), decodeChars("", (char) (XorKeyProviderA.primaryKey() ^ 0xaad33bb1), (char) (XorKeyProviderA.primaryKey() ^ 0xaad33b29)) + asciiVal + decodeChars("", (char) (XorKeyProviderB.secondaryKey() ^ 0xa0868854), (char) (XorKeyProviderA.primaryKey() ^ 0xaad33b29)) + message);
        }
        System.exit(-1);
    }
}
