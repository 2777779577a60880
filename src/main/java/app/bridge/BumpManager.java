/*
 * Keeps one shared BumpManager holding a BumpInterface; only the argument of the first getInstance
 * call is stored, and later arguments are ignored. Its callback methods take data and status but
 * do nothing.
 */
package app.bridge;

import com.valtano.bumpapi.BumpInterface;

public class BumpManager
{
	private static BumpManager instance = null;
	private BumpInterface bumpInterface;
	
	/**
	 * Synchronized so that two first calls on different threads cannot create two instances.
	 */
	public static synchronized BumpManager getInstance(BumpInterface instance)
	{
		if (null == BumpManager.instance)
		{
			BumpManager.instance = new BumpManager(instance);
		}
		return BumpManager.instance;
	}

	private BumpManager(BumpInterface bumpInterface)
	{
		this.bumpInterface=bumpInterface;
	}

	
	public void onDataReceived(byte[] data)
	{
		
	}
	
	public void onStatusChanged(int status,String msg)
	{
		
	}
}
