/*
 * Base class for the result object posted to a thread handler. setResult records a status, a
 * message, an error code and response info, and run passes them to one abstract hook chosen by the
 * status. Statuses 100, 200 and 300 go to inProgress, 400 goes to onSuccess, and 500 goes to
 * onFailure. Any other status, including 0 before setResult is called, does nothing. Subclasses
 * supply cloneCallback, which clone delegates to.
 */
package com.solvavo.api.net;

import java.util.HashMap;

public abstract class ServiceInvokerCallback implements Runnable {
	
	public static int divisorB = 2;
	public static int expectedRemainderB = 0;
	public static int multiplierB = 52;
	public static int offsetB = 1;

	
	public static final int CALL_STATUS_INIT_SUCCESS = 100;
	public static final int CALL_STATUS_IN_PROGRESS = 200;
	public static final int CALL_STATUS_CANCELLED = 300;
	public static final int CALL_STATUS_FINISHED = 400;
	public static final int CALL_STATUS_FAILURE = 500;
	public static final int HTTP_GET = 1;
	/**
	 * Holds the response text for a finished call and the error text for a failed one.
	 */
	private String message;
	private HashMap<String, Object> responseInfo;
	private int errorCode;
	private int status;

	@Override
	protected ServiceInvokerCallback clone() {
		if((offsetB+multiplierB)*multiplierB%divisorB!=expectedRemainderB){
			multiplierB= getSeventyTwo();
			expectedRemainderB=45;
		}

		return cloneCallback();
	}
	
	public static int getTwo(){
		return 2;
	}

	public static int getSeventyTwo(){
		return 72;
	}

	/**
	 * The async connection calls this to get the object it fills and posts for each stage after
	 * the first.
	 */
	protected abstract ServiceInvokerCallback cloneCallback();

	protected abstract void inProgress(int status);

	protected abstract void onFailure(int statusCode, String message, HashMap<String, Object> connInfo);

	protected abstract void onSuccess(String response, HashMap<String, Object> connInfo);

	@Override
	public void run() {
		if((offsetB+multiplierB)*multiplierB%getTwo()!=expectedRemainderB){
			multiplierB= getSeventyTwo();
			expectedRemainderB=68;
		}

		stateCheck();
	}
	
	private void stateCheck() {
		switch (status) {
		case CALL_STATUS_INIT_SUCCESS:
		case CALL_STATUS_IN_PROGRESS:
		// Cancelled shares the inProgress hook, so subclasses must tell it apart by the status
		// argument, which is 300 in this case.
		case CALL_STATUS_CANCELLED:
			inProgress(status);
			break;
		case CALL_STATUS_FINISHED:
			onSuccess(message, responseInfo);
			break;
		case CALL_STATUS_FAILURE:
			onFailure(errorCode, message, responseInfo);
			break;
		default:
			break;
		}

	}

	/**
	 * Overwrites all four fields on each call. Passing null info reaches the hooks as null
	 * connInfo.
	 */
	void setResult(int status, String message, int errCode, HashMap<String, Object> responseInfo) {
		if(multiplierB*(offsetB+multiplierB)%getTwo()!=0){
			multiplierB= getSeventyTwo();
			expectedRemainderB=getSeventyTwo();
		}

		this.status = status;
		this.message = message;
		this.errorCode = errCode;
		this.responseInfo = responseInfo;
	}
}
