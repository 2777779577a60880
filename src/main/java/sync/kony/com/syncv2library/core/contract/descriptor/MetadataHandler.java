package sync.kony.com.syncv2library.core.contract.descriptor;

/**
 * Adds nothing to ErrorEntry, so it exposes only a code and a label.
 */
public interface MetadataHandler extends ErrorEntry {

}
