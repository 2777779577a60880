package sync.kony.com.syncv2library.Android.Constants;

/**
 * Holds configuration key names, HTTP status codes and the opstatus values used to read server
 * responses, with a default timeout in milliseconds.
 */
public class NetworkConstants {

    public static final String ALLOWABLE_CERTIFICATES = "allowableCertificates";
    public static final String TRUST_ALL_CERTIFICATES = "all";
    public static final String NETWORK_CONNECTION_TIMEOUT = "networkConnectionTimeout";
    public static final String ENABLE_BACKGROUND_SYNC = "backgroundSyncEnabled";

    /**
     * Standard HTTP statuses: 200 OK, and 429 Too Many Requests below.
     */
    public static final int HTTP_OK = 200;

    public static final int HTTP_TOO_MANY_REQUESTS = 429;

    /**
     * Same value as Constants.OPSTATUS.
     */
    public static final String OP_STATUS = "opstatus";
    public static final String HTTP_STATUS = "httpStatus";
    public static final String HTTP_STATUS_CODE = "httpStatusCode";
    public static final String USER_INFO = "userInfo";

    /**
     * 0 marks success; the two partial-success bounds mark a range between 500100 and 500200.
     */
    public static final int OPSTATUS_SUCCESS = 0;
    public static final int OPSTATUS_REQUEST_ALREADY_IN_PROGRESS = 500210;
    public static final int PARTIAL_SUCCESS_OPSTATUS_MIN_VALUE = 500100;
    public static final int PARTIAL_SUCCESS_OPSTATUS_MAX_VALUE = 500200;
    /**
     * Evaluates to 3 * 60 * 1000 = 180000 milliseconds.
     */
    public static final int NETWORK_DEFAULT_CONNECTION_TIMEOUT = 3 * 60 * 1000;//default 3 minutes timeout.
}
