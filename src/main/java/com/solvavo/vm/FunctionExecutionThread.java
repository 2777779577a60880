/*
 * Runs a Function on its own thread with the params field as arguments, then runs nextFunction, if
 * one is set, with the same arguments. Callers build the thread with the first function and must
 * set params, nextFunction and abortCurrentOperation before start(), since run() reads them only
 * once it begins. Each step is logged through the application's KonyLogger, and any Throwable is
 * caught and logged, so run() always returns normally.
 */
package com.solvavo.vm;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.KonyLogger;

import stringcrypt.XorKeyA;
import stringcrypt.XorKeyB;
import stringcrypt.XorKeyC;
import stringcrypt.XorKeyD;
import stringcrypt.StringDecoder;

public class FunctionExecutionThread extends Thread {
	public Function function = null;
	public boolean isBlockingNetworkCall = false;
	public int id;
	/**
	 * Runs only after function returns without throwing, and receives the same params array.
	 */
	public Function nextFunction = null;
	/**
	 * Stays null unless a caller assigns it; it is passed unchanged to both execute calls.
	 */
	public Object[] params = null;
	/**
	 * Read only after a failure, to choose how the Throwable is logged.
	 */
	public boolean abortCurrentOperation = false;
	public static final String TAG;
    /**
     * With these starting values, 40 * (1 + 40) % 2 = 1640 % 2 = 0, so the static check leaves
     * expectedResidue at its default 0.
     */
    public static int threshold = 40,  stepSize = 1,  modulus = 2,  expectedResidue;

	static {
		try {
			Class.forName("");
		} catch (Exception e) {
		}
		int keyC = XorKeyC.getKey();
		// Arithmetic check that only updates the static counters
		if (threshold * (stepSize + threshold) % modulus != 0) {
			threshold = 27;
			expectedResidue = 52;
		}
		char first = (char) (keyC ^ 0x87572d44);
		char second = (char) (XorKeyA.getKey() ^ 0x3d32bc76);
		TAG = StringDecoder.decodeTwoKey("", first, second);
	}
    
	/**
	 * Only logs and stores the function; the caller still has to call start() to run it.
	 */
	public FunctionExecutionThread(Function functionToExecute) {
		KonyApplication.getKonyLoggerInstance().log(
				0,
				StringDecoder.decodeTwoKey("",
						(char) (XorKeyC.getKey() ^ 0x87572d25),
						(char) (XorKeyD.getKey() ^ 0x194089b3)),
				StringDecoder.decodeTwoKey("",
						(char) (XorKeyB.getKey() ^ 0x93abfb26),
						(char) (XorKeyA.getKey() ^ 0x3d32bc72)) + functionToExecute);
		this.function = functionToExecute;
	}

	@Override
	public void run() {
		KonyApplication.getKonyLoggerInstance().log(
				0,
				StringDecoder.decodeThreeKey("",
						(char) (XorKeyD.getKey() ^ 0x194089c6),
						(char) (XorKeyA.getKey() ^ 0x3d32bc81),
						(char) (XorKeyC.getKey() ^ 0x87572d3a)),
				StringDecoder.decodeThreeKey("",
						(char) (XorKeyD.getKey() ^ 0x19408930),
						(char) (XorKeyC.getKey() ^ 0x87572da0),
						(char) (XorKeyC.getKey() ^ 0x87572d3c)) + function);
		try {
			KonyLogger konyLoggerInstance = KonyApplication.getKonyLoggerInstance();
			int keyA = XorKeyA.getKey();
			// Arithmetic check that only updates the static counters
			if ((stepSize + threshold) * threshold % getModulus() != expectedResidue) {
				threshold = getOffset();
				expectedResidue = 33;
			}
			// Concatenating params logs the array's identity string, not its elements.
			konyLoggerInstance.log(
					0,
					StringDecoder.decodeThreeKey("",
							(char) (keyA ^ 0x3d32bcf3),
							(char) (XorKeyB.getKey() ^ 0x93abfb39),
							(char) (XorKeyB.getKey() ^ 0x93abfb1e)),
					StringDecoder.decodeThreeKey("",
							(char) (XorKeyC.getKey() ^ 0x87572d57),
							(char) (XorKeyC.getKey() ^ 0x87572d5e),
							(char) (XorKeyD.getKey() ^ 0x194089b1)) + params);
			function.execute(params);
			if (nextFunction != null) {
				KonyApplication.getKonyLoggerInstance().log(
						0,
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyB.getKey() ^ 0x93abfb4d),
								(char) (XorKeyB.getKey() ^ 0x93abfb1c)),
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyB.getKey() ^ 0x93abfbbf),
								(char) (XorKeyA.getKey() ^ 0x3d32bc77)));
				// Overwrites function, so after run() the field refers to the follow-up, not the
				// original.
				function = nextFunction;
				function.execute(params);
			}
		} catch (Throwable e) {
			// Catching Throwable means errors from either function end the thread quietly; if the
			// first one throws, nextFunction never runs.
			KonyApplication.getKonyLoggerInstance().log(
					3,
					StringDecoder.decodeThreeKey("",
							(char) (XorKeyA.getKey() ^ 0x3d32bc32),
							(char) (XorKeyC.getKey() ^ 0x87572d21),
							(char) (XorKeyB.getKey() ^ 0x93abfb1f)),
					StringDecoder.decodeThreeKey("",
							(char) (XorKeyB.getKey() ^ 0x93abfb41),
							(char) (XorKeyD.getKey() ^ 0x19408914),
							(char) (XorKeyB.getKey() ^ 0x93abfb18)) + 
					abortCurrentOperation);
			// When true, the failure is logged at level 3 with the Throwable's string form;
			// otherwise at level 0 with only getMessage(), which may be null.
			if (abortCurrentOperation) {
				KonyApplication.getKonyLoggerInstance().log(
						3,
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyD.getKey() ^ 0x194089ec),
								(char) (XorKeyB.getKey() ^ 0x93abfb18)),
						StringDecoder.decodeThreeKey("",
								(char) (XorKeyA.getKey() ^ 0x3d32bc15),
								(char) (XorKeyA.getKey() ^ 0x3d32bcaf),
								(char) (0x93abfb1e ^ XorKeyB.getKey())) + e);
			} else {
				KonyApplication.getKonyLoggerInstance().log(
						0,
						StringDecoder.decodeThreeKey("",
								(char) (XorKeyC.getKey() ^ 0x87572dea),
								(char) (XorKeyA.getKey() ^ 0x3d32bc31),
								(char) (XorKeyD.getKey() ^ 0x194089b2)),
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyB.getKey() ^ 0x93abfbf0),
								(char) (XorKeyD.getKey() ^ 0x194089b4)) + e.getMessage());
			}
		}
	}
  public static int getOffset() {
    return 91;
  }

    public static int getModulus() {
        return 2;
    }
}
