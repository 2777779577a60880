package com.wellato.cms.services.metrics;

import com.wellato.cms.common.KonyCMSException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Contract for recording analytics events, buffering them and flushing them. The error messages in
 * KonyCMSException spell out the limits implementations apply, such as ids of at most 256
 * characters and a positive buffer size.
 */
public interface MetricsService {
	/**
	 * toString returns the label, not the constant name. For example, EVENT_TYPE_FORM_ENTRY prints
	 * as "FormEntry", so any code that serializes these values depends on the labels staying
	 * unchanged.
	 */
	public  static enum EventType {
		EVENT_TYPE_FORM_ENTRY("FormEntry"),
		EVENT_TYPE_FORM_EXIT("FormExit"),
		EVENT_TYPE_TOUCH("Touch"),
		EVENT_TYPE_SERVICE_REQUEST("ServiceRequest"),
		EVENT_TYPE_SERVICE_RESPONSE("ServiceResponse"),
		EVENT_TYPE_GESTURE("Gesture"),
		EVENT_TYPE_ORIENTATION("Orientation"),
		EVENT_TYPE_ERROR("Error"),
		EVENT_TYPE_EXCEPTION("Exception"),
		EVENT_TYPE_CRASH("Crash"),
		EVENT_TYPE_CUSTOM("Custom"), 
		EVENT_TYPE_APPTRANSITION("AppTransition"), 
		EVENT_TYPE_APPLOAD("AppLoad"),
		EVENT_TYPE_COMPONENT("Component");
		
		private String label;
		
		EventType(String event){
			label=event;
		}
		/**
		 * Overriding toString means name() and toString() differ. Enum.valueOf expects the
		 * constant name, not this label.
		 */
		public  String toString(){
			return label;
		}
	};
	
	/**
	 * INSTANT and BUFFER are the only valid flush modes. Any other confType is reported with
	 * ERROR_MESSAGE_INVALID_CONF_TYPE.
	 */
	public enum EventConfigType {
		CONF_TYPE_INSTANT("INSTANT"), CONF_TYPE_BUFFER("BUFFER");
		
		private String value;
		EventConfigType(String value){
			this.value=value;
		}
		
		public  String toString(){
			return value;
		}
	};
	
	/**
	 * This function is used for setting up the session id.
	 * @param sessionId
	 */
	public void setSessionId(String sessionId);
	/**
	 * This function is used for setting up the user id
	 * @param userId
	 */	
	public void setUserId(String userId);
	/**
	 * This function is used to set flow tag
	 * @param flowTag
	 * @throws KonyCMSException 
	 */	
	public void setFlowTag(String flowTag) throws KonyCMSException;
	/**
	 * This function is used to clear flow tag
	 */	
	public void clearFlowTag();
	/**
	 * This function is used to return currently set flow tag
	 */	
	public String getFlowTag();
	/**
	 * This function is used to send events to Metrics library.
	 * @param metricsEventType
	 * @param formId
	 * @param widgetId
	 * @param flowTag
	 * @param metricsEventSubType
	 * @param metricsEventObject
	 * @throws KonyCMSException
	 */	
	public void sendEvent(EventType metricsEventType, String formId, String widgetId,
			String flowTag, String metricsEventSubType, String metricsEventObject)
			throws KonyCMSException ;
	/**
	 * This function is used to to report handled exceptions to metrics library with details
	 * @param exceptionName
	 * @param exceptionMessage
	 * @param exceptionDetails
	 * @param formId
	 * @throws KonyCMSException
	 */	
	public void reportHandledException(String exceptionName,
			String exceptionMessage, String exceptionDetails, String formId)
			throws KonyCMSException;

	/**
	 * This function is used to report errors to metrics library with details
	 * @param errorCode
	 * @param errorMessage
	 * @param errorDetails
	 * @param formId
	 * @throws KonyCMSException
	 */
	public void reportError(String errorCode, String errorMessage,
			String errorDetails, String formId) throws KonyCMSException;
	/**
	 * This function is used for setting up the data of different flush config type. For BUFFER type, you need to give proper batch size and buffer size.
	 * @param metricsClientConfType can be BUFFER or INSTANT.
	 * @param maxEventBufferCount
	 * @param batchSize
	 */
	public void setEventConfig(EventConfigType metricsClientConfType,
			int maxEventBufferCount, int batchSize) throws KonyCMSException;
	/**
	 * This function is used for setting up the batch size for batch events flushing.
	 * @param batchSize
	 * @throws KonyCMSException 
	 */
	public void setBatchSize(int batchSize) throws KonyCMSException;
	/**
	 * This function is used for flushing events from the buffer.
	 */
	public void flushEvents();
	/**
	 * This function returns the events lying in the buffer.
	 * @return the buffered events
	 */
	public Vector<Hashtable> getEventsInBuffer();
	/**
	 * This function is used to push custom metrics to metrics services.
	 * @param metricsCustomKey
	 * @param metricsCustomValue
	 */
	public void sendCustomMetrics(String metricsCustomKey,
			Object metricsCustomValue);
}
