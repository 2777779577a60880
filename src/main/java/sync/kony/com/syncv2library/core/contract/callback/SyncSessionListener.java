/*
 * Empty marker interface for sync session listeners; it declares no methods.
 */
package sync.kony.com.syncv2library.core.contract.callback;

public interface SyncSessionListener {

}
