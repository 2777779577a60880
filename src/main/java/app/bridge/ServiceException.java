package app.bridge;

import java.util.HashMap;

/**
 * Exception carrying an error code, an error message and optional
 * HTTP response details.
 */
public class ServiceException extends Exception {
    /**
     * Error code for this particular exception
     */
    private int errorCode;


    /**
     * Any custom message describing this exception.
     */
    private String errorMessage;

    /**
     * A map containing any information related to HTTP response
     */
    private HashMap<String,Object> responseInfo;

	/**
	 * Constructor for Exception
	 * @param errCode the error code
	 * @param errMsg the error message
	 */
	public ServiceException(int errCode, String errMsg) {
		// The message is kept in its own field and not passed to the superclass, so getMessage
		// does not return it.
		super();
		setErrorCode(errCode);

		setErrorMessage(errMsg);

	}

	/**
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @param mErrorMsg the error message to set
	 */
	public void setErrorMessage(String mErrorMsg) {
		this.errorMessage = mErrorMsg;
	}

	/**
	 * @return the error message
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @param httpresponseinfo the httpresponseinfo to set
	 */
	public void setResponseInfo(HashMap<String,Object> httpresponseinfo) {
		this.responseInfo = httpresponseinfo;
	}

	/**
	 * @return the httpresponseinfo
	 */
	public HashMap<String,Object> getResponseInfo() {
		// Null unless setResponseInfo was called; the stored map is returned as is, so changes to
		// it are visible to every holder.
		return responseInfo;
	}

}
