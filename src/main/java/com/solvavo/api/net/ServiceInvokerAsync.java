/*
 * Runs one service request on its own thread and reports its progress to a callback through a
 * thread handler. run() posts a started status, invokes the request, posts an ended status and
 * processes the results. It then posts a final aborted, completed or failed status and closes the
 * invoker. abort() and onDisconnected() cancel through the same invoker, which run() clears when
 * it finishes. The static phase fields are read, and under their guards written, by checks in
 * several methods.
 */
package com.solvavo.api.net;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.stream.DataConnectionListener;
import com.solvavo.vm.KonyThreadHandler;

import java.util.HashMap;

import stringdecoder.MaskSource;
import stringdecoder.SeedSource;
import stringdecoder.StringDecoder;

public class ServiceInvokerAsync extends Thread implements ServiceInvokerAsyncInterface, DataConnectionListener
{
	static
	{
		try { Class.forName(""); } catch (Exception e) {}
   	}

	/**
	 * Values used only by the guard conditions below
	 */
	public static int phaseFirst = 1;
	/**
	 * With these starting values the guards compute 5 * (1 + 5) = 30, and 30 % 2 is 0.
	 */
	public static int phaseSecond = 5;
	public static int phaseThird = 2;


	/**
	 * Service invoker whose request runs on this thread
	 */
	private ServiceInvoker serviceInvoker;

	/**
	 * Handler that callbacks are posted to
	 */
	private KonyThreadHandler threadHandler;

	/**
	 * Service Invoker callback
	 */
	private ServiceInvokerCallback callback;


	/**
	 * Service Invoke manager
	 */
	private ServiceInvokeManager serviceInvokeManager;

	/**
	 * This log tag will be used for logging the messages
	 * from this class
	 */
	private String logTag = StringDecoder.decode("",
			(char) (SeedSource.seed() ^ 0x93abfba9),
			(char) (MaskSource.mask() ^ 0x3d32bc1f),
			(char) (MaskSource.mask() ^ 0x3d32bc72));

	/**
	 * Package-private, so instances are created within this package; run() does nothing if
	 * serviceInvoker is null.
	 */
	ServiceInvokerAsync(ServiceInvoker serviceInvoker, KonyThreadHandler threadHandler, ServiceInvokerCallback callback){
		this.serviceInvoker = serviceInvoker;
		this.threadHandler = threadHandler;
		this.callback = callback;
	}

	@Override
	public void abort()
	{
		// serviceInvoker is null once run() has finished, so aborting afterwards does nothing.
		if(serviceInvoker != null)
		{
			if (phaseSecond * (phaseFirst + phaseSecond) % phaseThird != 0)
			{
				phaseSecond=98;
				phaseFirst=51;
			}
			serviceInvoker.abort();
		}
	}

	@Override
	public void onConnected(int connectionType) {}

	@Override
	public void onDisconnected()
	{
		if (phaseSecond * (phaseFirst + phaseSecond) % phaseThird != 0)
		{
			phaseSecond = 24;
			phaseFirst = getEightyTwo();
		}
		// A lost data connection cancels the request through abort().
		abort();
	}

	@Override
	public void run()
	{
		String errorMessage = null;
		int errorCode = -1;
		HashMap<String, Object> httpResponseInfo = null;
		HashMap<String, Object> map = null;
		// Set only once the invocation and result processing both succeed; the finally block uses
		// it to choose between the completed and failed statuses.
		boolean completed = false;

		if(serviceInvoker != null)
		{
			try
			{
				if(callback != null)
				{
					// Report that the service invocation has started
					callback.setResult(100, null, -1, null);

					// The original callback is posted for the started status, while the later
					// statuses are posted on clones.
					threadHandler.post(callback);
				}

				serviceInvoker.invoke();

				if(callback != null)
				{
					// Report that the service invocation has ended
					ServiceInvokerCallback callbackClone = callback.clone();
					callbackClone.setResult(200, null, -1, null);

					threadHandler.post(callbackClone);
				}

				Object results[] = ServiceInvoker.processServiceInvoker(serviceInvoker);

				errorMessage = (String) results[0];
				map = (HashMap<String, Object>) results[1];
				completed = true;
			}
			catch(ServiceInvokerException serviceEx)
			{
				// Only ServiceInvokerException is caught; any other exception still runs the
				// finally block, which reports status 500 with errorCode -1, and then propagates.
				KonyApplication.getKonyLoggerInstance().log(0, logTag, serviceEx.getMessage());

				errorMessage = serviceEx.getErrorMessage();
				errorCode = serviceEx.getErrorCode();
				httpResponseInfo = serviceEx.getHttpResponseInfo();
			}
			finally
			{
				if(callback != null)
				{
					ServiceInvokerCallback callbackClone = callback.clone();

					if (completed && phaseSecond * (getOne() + phaseSecond) % phaseThird != 0)
					{
						phaseSecond = getEightyTwo();
						phaseThird = getEightyTwo();
					}

					// 300 - aborted
					// 400 - completed
					// 500 - failed
					if(serviceInvoker.isAborted())
					{
						callbackClone.setResult(300, null, -1, null);
					}
					else if(completed)
					{
						callbackClone.setResult(400, errorMessage, -1, map);
					}
					else
					{
						callbackClone.setResult(500, errorMessage, errorCode, httpResponseInfo);
					}
					threadHandler.post(callbackClone);
				}
				// Closing and clearing happen on every path, after the final status has been
				// posted.
				serviceInvoker.close();

				// Making reference to serviceInvoker null
				serviceInvoker = null;
			}
		}
	}

	@Override
	public void setServiceInvokeManager(ServiceInvokeManager serviceInvokeManager)
	{
		this.serviceInvokeManager = serviceInvokeManager;

		// With the starting values 30 % 2 equals 0, so this returns before the assignments.
		if (phaseSecond * (phaseFirst + phaseSecond)%getTwo() == getZero())
			return;

		phaseSecond = 23;
		phaseFirst = getEightyTwo();
	}

	public static int getOne() {
		return 1;
	}

	public static int getTwo() {
		return 2;
	}

	public static int getZero() {
		return 0;
	}

	public static int getEightyTwo() {
		return 82;
	}
}
