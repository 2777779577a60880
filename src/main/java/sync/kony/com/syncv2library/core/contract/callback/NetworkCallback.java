package sync.kony.com.syncv2library.core.contract.callback;

import com.wellato.sdkcommons.Exceptions.NetworkException;

public interface NetworkCallback {
    
  /**
   * Called when a network request completes, with the response body, or with the error when it
   * fails.
   */
  public void onResponse(String response, NetworkException error);

}
