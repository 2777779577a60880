package sync.kony.com.syncv2library.Android.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

import java.util.HashMap;
import java.util.List;

/**
 * The error raised by the offline objects library: a numeric code, the domain
 * ("OfflineObjectsError") and a message, with an optional cause, user info and the sync errors of
 * the records that failed.
 */
public class OfflineObjectsException extends BaseException {

    private HashMap syncErrors;

    public OfflineObjectsException(int errorCode, String domain, String message) {
        super(errorCode, domain, message);
    }

    public OfflineObjectsException(int errorCode, String domain, String message, Throwable cause) {
        super(errorCode, domain, message, cause);
    }

    /**
     * An error that carries the error context of a failed task (its list of errors) as user info.
     */
    public OfflineObjectsException(int errorCode, String domain, String message, List errorContext) {
        super(errorCode, domain, message);
        setUserInfo(errorContext);
    }

    public void setSyncErrors(HashMap syncErrors) {
        this.syncErrors = syncErrors;
    }

    /**
     * Returns the same error without its cause, for handing to the application.
     */
    public OfflineObjectsException nullifyCause() {
        OfflineObjectsException error = new OfflineObjectsException(getErrorCode(), getDomain(), getMessage());
        error.setUserInfo(getUserInfo());
        error.setSyncErrors(syncErrors);
        error.setStackTrace(getStackTrace());
        return error;
    }

    @Override
    public String toString() {
        return syncErrors == null ? super.toString() : super.toString() + "\nSyncErrors: " + syncErrors;
    }
}
