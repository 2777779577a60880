package sync.kony.com.syncv2library.core.contract.callback;

import com.wellato.sdkcommons.Exceptions.NetworkException;

public interface NetworkCallback {
    
  /**
   * Called when a network request fails; serviceType names the service whose request failed.
   */
  public void onNetworkFailure(String serviceType, NetworkException networkException);

}
