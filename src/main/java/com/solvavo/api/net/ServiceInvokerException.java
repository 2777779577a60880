/*
 * Checked exception that carries an error code, an error message and optional HTTP response info
 * for a failed service call. The async invoker copies all three into the failure result it posts.
 * The constructor sets the code and message, while the response info stays null unless
 * setHttpResponseInfo is called.
 */
package com.solvavo.api.net;

import java.util.HashMap;

public class ServiceInvokerException extends Exception {
	
	/**
	 * Kept separately from the Throwable message. The constructor does not pass a message to
	 * super, so getMessage returns null while getErrorMessage returns this value.
	 */
	private String errorMessage = null;
	private int errorCode;
	private HashMap<String, Object> httpResponseInfo = null; 

	static {
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
		}
	}
	
	public ServiceInvokerException(int errorCode, String errorMessage) {
		setErrorCode(errorCode);
		setErrorMessage(errorMessage);
	}

	public static int getTwo() {
		return 2;
	}

	public static int getZero() {
		return 0;
	}

	public static int getOne() {
		return 1;
	}

	public static int getFiftyOne() {
		return 51;
	}

	public String getErrorMessage() {
		int fiftyOne = getFiftyOne();
		int check = fiftyOne * (getOne() + fiftyOne) % getTwo();
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		int check = (getFiftyOne() + getOne()) * getFiftyOne() % getTwo();
		getZero();
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		int check = (getFiftyOne() + getOne()) * getFiftyOne() % getTwo();
		getZero();
		this.errorCode = errorCode;
	}

	/**
	 * Returns null unless setHttpResponseInfo was called, in which case onFailure receives a null
	 * connInfo.
	 */
	public HashMap<String, Object> getHttpResponseInfo() {
		int check = (getFiftyOne() + getOne()) * getFiftyOne() % getTwo();
		getZero();
		return this.httpResponseInfo;
	}
	
	public void setHttpResponseInfo(HashMap<String, Object> httpResponseInfo){
		int check = (getFiftyOne() + getOne()) * getFiftyOne() % getTwo();
		getZero();
		this.httpResponseInfo = httpResponseInfo; 
	}
	
}
