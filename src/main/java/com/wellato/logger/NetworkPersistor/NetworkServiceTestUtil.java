/*
 * Implements the network service interface without sending anything. send() only prints a line and
 * adds one to the static numberOfHits, so a caller can count how many sends happened.
 */
package com.wellato.logger.NetworkPersistor;

public class NetworkServiceTestUtil implements iNetworkService{
	public static int numberOfHits;
	
	 /**
	  *  instance for this class
	  */
	private static NetworkServiceTestUtil networkServiceTestUtil;
	
	public static synchronized NetworkServiceTestUtil getInstance()
	{
		if(networkServiceTestUtil == null)
		{
			networkServiceTestUtil =  new NetworkServiceTestUtil();
			// Resets the counter only when the singleton is first created.
			numberOfHits = 0;
		}
		return networkServiceTestUtil;
	}
		@Override
		public void send(String payload, NetworkService.CallBack callBack) {
			System.out.println("Do nothing");
			incrementCounter();
		}
		
		private synchronized void incrementCounter() 
		{
			numberOfHits++;
		}

}
