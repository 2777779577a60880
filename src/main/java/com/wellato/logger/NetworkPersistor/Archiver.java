package com.wellato.logger.NetworkPersistor;

import java.util.ArrayList;

/**
 * This class is responsible for persisting the log lines in local buffer as 
 * soon as we store payload in local buffer it will be add/removed based on upload status 
 */
public final class Archiver {
/**
  *  instance for this class
  */
	private static Archiver instance;
	
	/**
	 *  arraylist used as local buffer
	 */
	public static ArrayList<String> queue;
	
	/**
	 * instance getter that always creates singleton instance, which is thread safe
	 * @return instance of this class
	 */
	public static synchronized Archiver getInstance()
	{
		// The buffer is created together with the first instance, so queue stays null until
		// getInstance has been called once.
		if(instance == null)
		{
			instance = new Archiver();
			// The cast narrows the long limit to int; it only sets the starting capacity, and the
			// list can still grow past it.
			queue = new ArrayList<String>((int) NetworkPersistorUtil.getMaxBufferSize());
		}
		return instance;
	}
	
	/**
	 * constructor is private to prevent creating objects from other classes
	 */
	private Archiver()
	{		
	}
	
	/**
	 * it is the method/procedure that provides the data to be added to the request queue.
	 * if no data present in queue, null string is convened to caller to try again later.
	 * @return data (as string) present in front of queue or null if queue is empty.
	 */
	public synchronized String dequeue()
	{
		if(queue.size() > 0)
		{
			// Removes from the front, so the oldest payload is handed out first.
			return queue.remove(0);
		}

		return null;
	}
	
	/**
	 * It is the method that receives data to be persisted
	 * Before adding to queue, the size of queue is checked.
	 * If it is max, the oldest entry is removed before adding payload
	 * 
	 * @param payload is the string that has to be persisted.
	 */
	public synchronized void enqueue(String payload)
	{
		// The limit is read on every call, so lowering it later does not trim a buffer that is
		// already larger; each add after that drops one entry and adds one.
		if(queue.size() < NetworkPersistorUtil.getMaxBufferSize())
		{
			queue.add(payload);
		}
		else
		{
			// A full buffer drops the oldest entry to make room, keeping the size at the limit.
			queue.remove(0);
			queue.add(payload);
		}
			
	}		
}
