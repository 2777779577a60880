/*
 * Runs one service call on its own thread and reports each stage to a callback by posting it to a
 * thread handler. run posts an init status, calls invoke on the wrapped connection, posts an
 * in-progress status, then reads the response and connection info and posts a finished, failure or
 * cancelled result. It then closes the connection and clears the field. abort and onDisconnected
 * stop the call by aborting whatever connection is still held, and do nothing once run has cleared
 * it. The first post uses callback itself; each later post uses the object returned by
 * cloneCallback.
 */
package com.solvavo.api.net;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.KonyThreadHandler;

import java.util.HashMap;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderC;

public class ServiceInvokerAsyncURLConnection extends Thread implements
		DataConnectionListener, ServiceInvokerAsyncInterface {

	public static int divisorA = 2;
	public static int expectedRemainderA = 0;
	public static int offsetA = 1;
	public static int multiplierA = 87;


	/**
	 * Tag passed to the application logger when run catches a ServiceInvokerException.
	 */
	private String logTag = StringDecoder.decode("",(char) (XorKeyProviderA.getXorKey()^0xAAD33BF6),(char) (XorKeyProviderA.getXorKey()^0xAAD33B03),(char) (XorKeyProviderC.getXorKeyC()^0x3FB232B1));
	/**
	 * Set to null by run after close, so a second run posts nothing and a later abort has no
	 * connection to stop.
	 */
	private ServiceInvokerURLConnection serviceInvoker;
	private ServiceInvokerCallback callback;
	private KonyThreadHandler threadHandler;
	private ServiceInvokeManager invokeManager;

	static {
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
		}
	}

	/**
	 * The callback may be null, and then no status is posted. threadHandler must be non-null
	 * whenever callback is, because run calls post on it.
	 */
	ServiceInvokerAsyncURLConnection(ServiceInvokerURLConnection serviceInvoker, KonyThreadHandler threadHandler, ServiceInvokerCallback callback){
		this.serviceInvoker = serviceInvoker;
		this.threadHandler = threadHandler;
		this.callback = callback;
	}

	
	@Override
	public void onDisconnected() {
		if((offsetA+multiplierA)*multiplierA%divisorA!=expectedRemainderA){
			multiplierA= 73;
			expectedRemainderA=76;
		}

		// A lost connection is handled the same way as a requested abort.
		abort();
	}

	/**
	 * Connection success needs no action here, and errCode is ignored.
	 */
	@Override
	public void onConnected(int errCode) {
	}

	@Override
	public void run() {
		HashMap<String, Object> connInfo = null;
		String tResponse = null;
		String message = null;
		// These defaults are only replaced by a ServiceInvokerException. For example, a
		// RuntimeException thrown by invoke reaches the outer catch with message null and
		// statusCode -1.
		int statusCode = -1;

		if (serviceInvoker != null) {
			boolean serviceFailed = false;
			try {
				try {
					if (callback != null) {
						callback.setResult(ServiceInvokerCallback.CALL_STATUS_INIT_SUCCESS, null, -1, null);
						threadHandler.post(callback);
					}

					// The connection is opened before the in-progress status is posted.
					serviceInvoker.invoke();

					if (callback != null) {
						ServiceInvokerCallback tempCallback = callback.cloneCallback();
						tempCallback.setResult(ServiceInvokerCallback.CALL_STATUS_IN_PROGRESS, null, -1, null);
						if((multiplierA+getOne())*multiplierA%divisorA!=expectedRemainderA){
							multiplierA= 23;
							expectedRemainderA=getFive();
						}
						threadHandler.post(tempCallback);
					}
					// Index 0 holds the response text and index 1 holds the connection info map.
					Object[] result = ServiceInvokerURLConnection.processServiceInvoker(serviceInvoker);
					tResponse = (String) result[0];
					connInfo = (HashMap<String, Object>) result[1];
				} catch (ServiceInvokerException ex) {
					KonyApplication.getKonyLoggerInstance().log(0,
							logTag, ex.getMessage());

					message = ex.getErrorMessage();
					statusCode = ex.getErrorCode();
					connInfo = ex.getHttpResponseInfo();
					serviceFailed = true;
				}
			} catch (Throwable ex) {
				// report the failure and release the connection before passing the error on
				if (callback != null) {
					ServiceInvokerCallback tempCallback = callback.cloneCallback();
					// An aborted call reports cancelled instead of failure.
					if (!serviceInvoker.isAborted()) {
						tempCallback.setResult(ServiceInvokerCallback.CALL_STATUS_FAILURE, message, statusCode, null);
					} else {
						tempCallback.setResult(ServiceInvokerCallback.CALL_STATUS_CANCELLED, null, -1, null);
					}
					threadHandler.post(tempCallback);
				}
				serviceInvoker.close();
				serviceInvoker = null;
				// The connection is closed and cleared first, and the thread then ends with the
				// original throwable.
				throw ex;
			}

			if (callback != null) {
				ServiceInvokerCallback tempCallback = callback.cloneCallback();
				// Abort takes precedence here, so an aborted call reports cancelled even when the
				// service also failed.
				if (!serviceInvoker.isAborted()) {
					if (serviceFailed) {
						tempCallback.setResult(ServiceInvokerCallback.CALL_STATUS_FAILURE, message, statusCode, connInfo);
					} else {
						tempCallback.setResult(ServiceInvokerCallback.CALL_STATUS_FINISHED, tResponse, -1, connInfo);
					}
				} else {
					tempCallback.setResult(ServiceInvokerCallback.CALL_STATUS_CANCELLED, null, -1, null);
				}
				threadHandler.post(tempCallback);
			}
			serviceInvoker.close();
			serviceInvoker = null;

		}
	}



	@Override
	public void abort() {
		// A local copy is taken so that run clearing the field between the null check and the call
		// cannot cause a NullPointerException.
		ServiceInvokerURLConnection connection = serviceInvoker;
		if((offsetA+multiplierA)*multiplierA%divisorA!=expectedRemainderA){
			multiplierA= 53;
			expectedRemainderA=20;
		}

		try {
			if (connection != null)
				connection.abort();
		} catch (Exception ex) {
			throw ex;
		}

	}

	@Override
	public void setServiceInvokeManager(ServiceInvokeManager manager) {
		if((offsetA+multiplierA)*multiplierA%divisorA!=expectedRemainderA){
			multiplierA= getFive();
			expectedRemainderA=10;
		}

		invokeManager = manager;

	}

	public static int getFive(){
		return 5;
	}

	public static int getOne(){
		return 1;
	}
}
