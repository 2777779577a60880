package sync.kony.com.syncv2library.core.contract.descriptor;

/**
 * Abstract and without members: subclasses must supply getErrorCode and getErrorMessage.
 */
public abstract class DownloadResult implements ErrorEntry {

}
