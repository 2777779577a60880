package com.wellato.cms.common;

import com.wellato.cms.client.KonyLogger;

public class KonyCMSException extends Exception {

	private static KonyLogger logger = KonyLogger.getSharedInstance();
    public static final String KONYSYNC_EXCEPTION_CODE_UNKNOWNEXCEPTION = "KNY2000E";
    public static final String KONYSYNC_EXCEPTION_CODE_INSTANTIATIONEXCEPTION = "KNY2001E";
    public static final String CONNECTION_IOEXCEPTION_CODE="KNY2011E";
    public static final String CONNECTION_TIMEOUT_CODE="KNY2012E";
    public static final String CONNECTION_NOHTTPRESPONSE_CODE="KNY2013E";
    
    public static final String CONNECTION_TIMEOUT_MESSAGE="Connection Timeout, Unable to establish a connection";
    
    
    public static final String NO_HTTPRESPONSE_MESSAGE="No HTTP Response recieved from Server";
     /**
      * Invalid-parameter failures share this code with ERROR_CODE_INVALID_BATCH_SIZE. Callers
      * cannot tell them apart by code alone and must use the message.
      */
     public static final String ERROR_CODE_INVALID_PARAMS = "KNY2005E";
    public static final String ERROR_MESSAGE_INVALID_AUTOFLUSHCOUNT_ZERO = "Value of eventBufferAutoFlushCount can not be less than  or equals to zero";
    public static final String ERROR_MESSAGE_INVALID_AUTOFLUSHCOUNT_LARGE = "Value of eventBufferAutoFlushCount can not be greater than eventBufferMaxCount value";
    public static final String ERROR_MESSAGE_INVALID_MAXBUFFERCOUNT = "Value of eventBufferMaxCount value can not be less than or equals to zero";
    
    public static final String KONYSYNC_EXCEPTION_CODE_ILLEGALACCESSEXCEPTION = "KNY2002E";
    public static final String KONYSYNC_EXCEPTION_CODE_NOSUCHFIELDEXCEPTION = "KNY2003E";
    public static final String KONYSYNC_EXCEPTION_CODE_SECURITYEXCEPTION = "KNY2004E";
    public static final String KONYSYNC_EXCEPTION_CODE_CLASSNOTFOUNDEXCEPTION = "KNY2006E";
    public static final String KONYSYNC_EXCEPTION_CODE_NOOBJECTFOUNDEXCEPTION = "KNY2007E";
    public static final String KONYSYNC_EXCEPTION_CODE_JSONEXCEPTION = "KNY2008E";
    public static final String KONYSYNC_EXCEPTION_CODE_ILLEGALARGUMENTEXCEPTION = "KNY2009E";
    public static final String SECURITYEXCEPTION_ERROR_CODE = "KNY2010E";

    public static final String KONYSYNC_EXCEPTION_MSG_NOOBJECTFOUNDEXCEPTION = "No such object exists";
    
    /**
     * These plain numeric codes follow a different scheme from the KNY-prefixed codes above.
     */
    public static final String NO_CONNECTIVITY_ERROR_CODE = "1011";
    public static final String NO_CONNECTIVITY_ERROR_MESSAGE = "Device has no WIFI or mobile connectivity. Please try the operation after establishing connectivity.";
    
    public static final String UNKNOWN_ERROR_CODE = "1000";
    public static final String UNKNOWN_ERROR_MESSAGE = "Unknown Error occured";
    
    public static final String REQUEST_FAILED_ERROR_CODE = "1012";
    public static final String REQUEST_FAILED_ERROR_MESSAGE = "Request Failed.";
    
    public static final String INVALID_URL_ERROR_CODE = "1005";
    public static final String INVALID_URL_ERROR_MESSAGE = "Invalid input url. Please check the url";
    
    public static final String INVALID_SERVICE_NAME = "Invalid Service Name";
    public static final String INVALID_PROVIDER = "Invalid Identity Name";
    
    private String errorCode = null;
    private String message = null;
    private String errorDetails = null;
    private String mfCode = null;
		
     public static final String ERROR_MESSAGE_CMS_DB_INITIALIZATION = "Metrics Database setup failed";
     public static final String ERROR_MESSAGE_INVALID_EVENT_TYPE = "eventType can not be null. Provide a proper eventType";
    
     public static final String ERROR_MESSAGE_INVALID_FORM_ID = "formId value is greater than 256 characters. Provide a Form ID with at most 256 chars";
     public static final String ERROR_MESSAGE_INVALID_EVENT_SUB_TYPE = "eventSubType value is greater than 256 characters. Provide a Event Subtype with at most 256 chars";
     public static final String ERROR_MESSAGE_INVALID_WIDGET_ID = "widgetID value is greater that 256 characters. Provide a widget ID with at most 256 chars";
     public static final String ERROR_MESSAGE_INVALID_FLOW_TAG = "flowTag value is greater than 256 characters. Provide a flowTag with at most 256 chars";
    
     public static final String ERROR_MESSAGE_UNABLE_TO_FETCH_EVENTS_WITH_REQUESTID = "Cannot fetch events with requestID from DB";
     public static final String ERROR_MESSAGE_INVALID_BATCH_SIZE = "Provide a proper batchSize. It should not be less than 0 and greater then eventBufferMaxCount";
      public static final String ERROR_CODE_INVALID_BATCH_SIZE = "KNY2005E";
      public static final String ERROR_MESSAGE_INVALID_CONF_TYPE = "Provide a proper confType. It should be either INSTANT or BUFFER";

	/**
	 * Use this exception to pass error details to client
	 * 
	 * @param errorCode
	 *            unique error code for an error
	 * @param message
	 *            specific message
	 * @param errorDetails
	 *            more details about an error
	 * 
	 */
	public KonyCMSException(String message, String errorCode, String errorDetails) {
		// The details string is also wrapped in a plain Exception as the cause, so it appears in
		// stack traces even when getErrorDetails is not called.
		super(message, new Exception(errorDetails));
		this.errorCode = errorCode;
		this.errorDetails = errorDetails;
		this.message = message;
	}

	/**
	 * Use this exception to pass error details to client
	 * 
	 * @param errorCode
	 *            unique error code for an error
	 * @param message
	 *            specific message
	 * 
	 */
	public KonyCMSException(String message, String errorCode) {
		super(message);
		this.errorCode = errorCode;
		this.message = message;
	}

	
	public KonyCMSException(String message) {
		super(message);
		this.message = message;
	}

	/**
	 * This constructor leaves errorCode and the local message field null, so getErrorCode returns
	 * null and getMessage falls back to the superclass message. It also logs the message at error
	 * level on every construction.
	 */
	public KonyCMSException(String message, Throwable t) {
		super(message, t);
		// The cause's stack trace replaces this exception's own trace, so traces point at where
		// the cause was thrown. A null t throws NullPointerException here.
		setStackTrace(t.getStackTrace());
		logger.logError(message);
	}

	/**
	 * Use this exception to pass error details to client
	 * 
	 * @param errorCode
	 *            unique error code for an error
	 * @param message
	 *            specific message
	 * @param cause
	 *            Throwable that caused this exception
	 */
	public KonyCMSException(String message, String errorCode, Throwable cause) {
		// A null cause throws NullPointerException at setStackTrace. The message field stays null,
		// so getMessage returns the superclass message, which holds the same text.
		super(message, cause);
		this.errorCode = errorCode;
		setStackTrace(cause.getStackTrace());
	}

	/**
	 * Use this function to return exception code.
	 * 
	 * @return exception error code
	 */
	public String getErrorCode() {
		return this.errorCode;
	}

	/**
	 * Use this function to return error details.
	 * 
	 * @return more error details, or an empty string if none were set
	 */

	public String getErrorDetails() {
		if (errorDetails != null)
			return errorDetails;
		else{
		return  "";
		}
	}

	/**
	 * Use this function to return error message string.
	 * 
	 * @return error message string.
	 */
	@Override
	public String getMessage() {
		// The local field wins whenever it is set. Constructors that never assign it fall back to
		// the text given to the superclass.
		if (message != null) {
			return message;
		} else {
			return super.getMessage();
		}
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorDetails(String errorDetails) {
		this.errorDetails = errorDetails;

	}
	
	/**
	 * Nothing in this class assigns mfCode, so this returns null unless a subclass sets it.
	 */
	public String getMFCode() {
		return this.mfCode;
	}

	/**
	 * Use this function to get a readable description of the exception.
	 * 
	 * @return code, message and details as one string.
	 */
	@Override
	public String toString() {
		// Format is "Exception:\nCode:<code>\nMessage:<msg>\nDetails:<details>". Code prints as
		// "null" when unset, and details print as empty when unset.
		String resultMsg = "Exception:\n";
		resultMsg = resultMsg + "Code:" + getErrorCode() + "\n";
		resultMsg = resultMsg + "Message:" + getMessage() + "\n";
		resultMsg = resultMsg + "Details:" + getErrorDetails();
		return resultMsg;
	}
}
