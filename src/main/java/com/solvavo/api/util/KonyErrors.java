package com.solvavo.api.util;

/**
 * Error codes the API libraries raise to the scripts.
 */
public class KonyErrors {
	// A required argument is missing or there are too few.
	public static final int ERROR_CODE_INVALID_ARGUMENTS = 101;
	// An argument has the wrong type.
	public static final int ERROR_CODE_INVALID_DATATYPE = 100;
}
