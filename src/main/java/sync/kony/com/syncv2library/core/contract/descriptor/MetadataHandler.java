package sync.kony.com.syncv2library.core.contract.descriptor;

/**
 * Adds nothing to ErrorEntry, so it exposes only an error code and message.
 */
public interface MetadataHandler extends ErrorEntry {

}
