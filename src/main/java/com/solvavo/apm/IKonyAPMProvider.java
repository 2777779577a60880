package com.solvavo.apm;

/**
 * An APM provider registered with KonyAPM.registerListener: it gets the user id and each event
 * that the metrics service sends.
 */
public interface IKonyAPMProvider {

	void setUserId(String userId);

	void sendEvent(KonyAPMEvent event);
}
