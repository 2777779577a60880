/*
 * Describes an error by a numeric code plus a message.
 */
package sync.kony.com.syncv2library.core.contract.descriptor;

public interface ErrorEntry {

    public int getErrorCode();

    public String getErrorMessage();
}
